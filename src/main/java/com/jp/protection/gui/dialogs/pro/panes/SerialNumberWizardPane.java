package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.SerialNumberTextField;
import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;

import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("all")
public class SerialNumberWizardPane extends WizardPane
{
	static ResourceBundle res;

	public SerialNumberWizardPane()
	{
		setName(NAME);
		try
		{
			jbInit();
			putClientProperty(stringTable[5], stringTable[4]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//<editor-fold defaultstate="collapsed" desc=" Component Definition ">
	/**
	 * The wizard title and subtitle component
	 */
	WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();

	/**
	 * Label for the serial number text field
	 */
	JLabel lblSerialNumber = new JLabel();
	/**
	 * The serial number text box
	 */
	SerialNumberTextField edtSerialNumber = new SerialNumberTextField();

	/**
	 * The vertical filler panel. Its an absorber for the vertical resizing.
	 */
	JPanel pnlFillV = new JPanel();
	//</editor-fold>

	private void jbInit() throws Exception {
		setLayout(new GridBagLayout());

		pnlWizardHeader.setDescriptionText(res.getString(stringTable[3]));
		pnlWizardHeader.setNameText(res.getString(stringTable[0]));

		lblSerialNumber.setDisplayedMnemonic(res.getString(stringTable[1]).charAt(0));
		lblSerialNumber.setLabelFor(edtSerialNumber);
		lblSerialNumber.setText(res.getString(stringTable[2]));

		pnlFillV.setMinimumSize(new Dimension(0, 0));

		add(pnlWizardHeader, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(lblSerialNumber, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		add(edtSerialNumber, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		add(pnlFillV, new GridBagConstraints(1, 2, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Returns the current serial number from the edit box.
	 * 
	 * @return the current serial number, or null if there is none.
	 */
	public String getSerialNumber() {
		return edtSerialNumber.getSerialNumber();
	}

	/**
	 * Sets the given string in edit box.
	 * 
	 * @param value
	 *            new string value
	 */
	public void setSerialNumber(String value) {
		edtSerialNumber.setSerialNumber(value);
	}

	public void activate(String direction) {
		super.activate(direction);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				edtSerialNumber.requestFocus();
			}
		});
	}

	public String next() {
		if (getSerialNumber() != null)
		{
			return ((LicensingWizardPro) fWizardDialog).isSkipCustomerInfoForSerialNumbers() ? stringTable[7] : stringTable[6];
		}
		else
		{
			error();
			edtSerialNumber.requestFocus();
			return stringTable[8];
		}
	}

	/**
	 * Shows the error message if the input data is not valid
	 */
	protected void error() {
		error(res.getString(stringTable[9]));
	}

	public boolean canFinish() {
		return ((LicensingWizardPro) fWizardDialog).isSkipCustomerInfoForSerialNumbers();
	}

	public int finish() {
		int result = getSerialNumber() != null ? 1 : 0;
		if (result != 1)
		{
			error();
			edtSerialNumber.requestFocus();
		}
		return result;
	}

	public boolean canNext() {
		return true;
	}

	public static final String NAME = decodeString(decodeChars(""));
	private static final String[] stringTable = new String[10];
	static
	{
		stringTable[0] = decodeString(decodeChars(""));
		stringTable[1] = decodeString(decodeChars(""));
		stringTable[2] = decodeString(decodeChars(""));
		stringTable[3] = decodeString(decodeChars(""));
		stringTable[4] = decodeString(decodeChars(""));
		stringTable[5] = decodeString(decodeChars(""));
		stringTable[6] = decodeString(decodeChars(""));
		stringTable[7] = decodeString(decodeChars(""));
		stringTable[8] = decodeString(decodeChars(""));
		stringTable[9] = decodeString(decodeChars(""));
		res = ResourceBundle.getBundle(decodeString(decodeChars("")));
	}

	// First decoding step: a single-character string gets its character XOR-ed
	private static char[] decodeChars(String stringToConvert) {
		char[] retVal = stringToConvert.toCharArray();
		if (retVal.length == 1)
			retVal[0] ^= 8;
		return retVal;
	}

	// Second decoding step: XOR every character with a five-element repeating key
	private static String decodeString(char[] convertChars) {
		for (int i = 0; i < convertChars.length; i++)
		{
			switch(i % 5)
			{
				case 0:
					convertChars[i] ^= 37;
					break;
				case 1:
					convertChars[i] ^= 3;
					break;
				case 2:
					convertChars[i] ^= 96;
					break;
				case 3:
					convertChars[i] ^= 95;
					break;
				default:
					convertChars[i] ^= 8;
			}
		}
		return new String(convertChars).intern();
	}
}
