package com.jp.protection.gui;

import dev.util.StringUtils;

import javax.swing.JTextField;

/**
 * <p>SerialNumberTextField - the field that a license's serial number is entered in</p>
 */
public class SerialNumberTextField extends JTextField {

  public SerialNumberTextField() {
    super(24);
  }

  /**
   * @return the serial number entered, trimmed, or null where the field is empty
   */
  public String getSerialNumber() {
    String text=getText();
    return StringUtils.noValue(text) ? null : text.trim();
  }

  public void setSerialNumber(String aSerialNumber) {
    setText(aSerialNumber);
  }
}
