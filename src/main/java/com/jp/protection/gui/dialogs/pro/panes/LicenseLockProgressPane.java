/*
 * Runs the license lock wizard's lockLicense call on a worker thread while this progress step
 * shows, then returns to the Swing event thread so the wizard can process the lock result. The
 * header texts, the pane name and the client property come from strings decoded when the class
 * loads, before any instance is built.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseLockWizard;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class LicenseLockProgressPane extends ProgressWizardPane {
	// Constants
	private static final String[] strings;

	// Resources
	static ResourceBundle res = ResourceBundle.getBundle(decode(chars(""))); // $NON-NLS-0$

	public static final String NAME = decode(chars("")); // $NON-NLS-0$

	protected Thread fThread;

	public LicenseLockProgressPane() {

		setName(NAME);
		pnlWizardHeader.setDescriptionText(res.getString(strings[0]));
		pnlWizardHeader.setNameText(res.getString(strings[3]));
		putClientProperty(strings[2], strings[1]);
	}

	public boolean start() {

		super.start();
		fThread = new Thread() {

			public void run() {

				// The cast ties this pane to a LicenseLockWizard; if it fails, the exception is
				// thrown before the try, so no result processing is queued.
				final LicenseLockWizard wizard = (LicenseLockWizard) getWizardDialog();
				try {
					wizard.lockLicense();
				} finally {
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {

							wizard.processLockLicenseResult();
						}
					});
				}
			}
		};
		fThread.start();
		return true;
	}

	public boolean stop() {

		boolean success = true;
		if (fThread != null) {
			fThread.stop();
			// If no worker was ever started, the method returns true.
			success = fThread.isInterrupted();
		}
		return success;
	}

	protected String getCancelPrompt() {

		return null; // no cancel prompt
	}

	private static char[] chars(String text) {

		char[] chars = text.toCharArray();
		// only a single-character string gets its character masked here
		if (chars.length == 1) {
			// A one-character text is XORed with 39 here and again with 104 in decode, because its
			// only char sits at index 0.
			chars[0] ^= 39;
		}
		return chars;
	}

	private static String decode(char[] chars) {

		for (int i = 0, length = chars.length; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 104;
				break;
			case 1:
				key = 118;
				break;
			case 2:
				key = 100;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 39;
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
