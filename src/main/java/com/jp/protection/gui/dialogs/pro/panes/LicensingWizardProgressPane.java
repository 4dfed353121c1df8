package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * This pane is used by the LicensingWizardPro dialog to show the licensing
 * request as it is processing.
 */
public class LicensingWizardProgressPane extends ProgressWizardPane {
	// Constants
	private static final String[] strings;

	// Resources
	static ResourceBundle res = ResourceBundle.getBundle(decode(chars(""))); // $NON-NLS-0$

	public static final String NAME = decode(chars("")); // $NON-NLS-0$

	protected Thread fThread;

	public LicensingWizardProgressPane() {

		setName(NAME);
		pnlWizardHeader.setDescriptionText(res.getString(strings[0]));
		pnlWizardHeader.setNameText(res.getString(strings[2]));
		putClientProperty(strings[3], strings[1]);
	}

	public boolean start() {

		super.start();
		fThread = new Thread() {

			public void run() {

				final LicensingWizardPro wizard = (LicensingWizardPro) getWizardDialog();
				try {
					wizard.request();
				} finally {
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {

							wizard.processRequestResult();
						}
					});
				}
			}
		};
		fThread.start();
		return true;
	}

	public boolean stop() {

		if (fThread != null) {
			fThread.stop();
			// Always ok to cancel licensing request.
		}
		return true;
	}

	protected String getCancelPrompt() {

		return null; // no cancel prompt
	}

	private static char[] chars(String text) {

		char[] chars = text.toCharArray();
		// only a single-character string gets its character masked here
		if (chars.length == 1) {
			chars[0] ^= 27;
		}
		return chars;
	}

	private static String decode(char[] chars) {

		for (int i = 0, length = chars.length; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 51;
				break;
			case 1:
				key = 38;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 46;
				break;
			default:
				key = 27;
				break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}

	static {
		String[] strs = new String[4];
		strs[0] = decode(chars("")); // $NON-NLS-0$
		strs[1] = decode(chars("")); // $NON-NLS-0$
		strs[2] = decode(chars("")); // $NON-NLS-0$
		strs[3] = decode(chars("")); // $NON-NLS-0$
		strings = strs;
	}
}
