package com.jp.protection.pub.pro.network;

/**
 * <p>
 * NetworkCheckListener - is told when a network check finds more copies of
 * one license than it allows
 * </p>
 */
public interface NetworkCheckListener {

	/**
	 * @param source the check that found the copies
	 * @param numberCopies the copies found, this one included
	 */
	void numberCopiesViolation(NetworkCheck source, int numberCopies);
}
