package com.jp.protection.pub.pro.lserver;

/**
 * <p>TimeoutHolder - holds the time, in milliseconds, after which an unconfirmed license lock expires</p>
 */
public interface TimeoutHolder {

  long getTimeout();
}
