/*
 * Runs the license deactivation wizard's online deactivation on a worker thread while this
 * progress step is shown. It then hands control back to the wizard on the Swing event thread to
 * process the result. start must run before stop has a thread to halt. The header texts, pane name
 * and client property come from strings decoded once at class load.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class LicenseDeactivationProgressPane extends ProgressWizardPane {
	// Constants
	private static final String[] strings;

	// Resources
	static ResourceBundle res = ResourceBundle.getBundle(decode(chars(""))); // $NON-NLS-0$

	public static final String NAME = decode(chars("")); // $NON-NLS-0$

	protected Thread fThread;

	public LicenseDeactivationProgressPane() {

		setName(NAME);
		pnlWizardHeader.setDescriptionText(res.getString(strings[3]));
		pnlWizardHeader.setNameText(res.getString(strings[2]));
		putClientProperty(strings[0], strings[1]);
	}

	public boolean start() {

		super.start();
		fThread = new Thread() {

			public void run() {

				final LicenseDeactivationWizard wizard = (LicenseDeactivationWizard) getWizardDialog();

				try {
					wizard.deactivateOnline();
				} finally {
					// Queued in finally, so processDeactivationResult runs on the event thread
					// even when deactivateOnline throws.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {

							wizard.processDeactivationResult();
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
			// Without a started worker, stop reports true.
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
			chars[0] ^= 48;
		}
		return chars;
	}

	private static String decode(char[] chars) {

		for (int i = 0, length = chars.length; i < length; i++) {
			int key;
			// Each char is XORed with a key picked by its index mod 5: index 7 gives 7 % 5 = 2, so
			// the key is 15.
			switch (i % 5) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 48;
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
