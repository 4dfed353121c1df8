/*
 * Builds the wizard step where the user picks or types a licensing server, with network discovery
 * filling the editable combo box and a progress line reporting the search. The constructor lays
 * out the components, then creates a discovery whose request packets carry one extra attribute,
 * and wires it to the combo box and the progress display. activate restarts discovery each time it
 * runs. next and finish accept the step only when getLicensingServer returns a non-null entry;
 * otherwise they show an error and refocus the combo box.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import dev.gui.net.NetworkDiscoveryCombobox;
import dev.gui.net.NetworkDiscoveryProgress;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryPacket;
import dev.util.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LicensingServerWizardPane extends WizardPane {
	// Constants
	private static final String[] strings;

	// Resources
	static ResourceBundle res = ResourceBundle.getBundle(decode(chars(""))); // $NON-NLS-0$

	public static final String NAME = decode(chars("")); // $NON-NLS-0$

	WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	JLabel lblLicensingServer = new JLabel();
	NetworkDiscoveryCombobox cbxLicensingServer = new NetworkDiscoveryCombobox();
	NetworkDiscoveryProgress fNetworkDiscoveryProgress = new NetworkDiscoveryProgress();
	JPanel pnlFillV = new JPanel();
	/**
	 * Both formats are built in the static block from bundle texts and given to the progress
	 * display for its searching and found messages.
	 */
	protected static final MessageFormat FMT_FINDING;
	protected static final MessageFormat FMT_FOUND;

	public LicensingServerWizardPane() {
		super();
		setName(NAME);
		try {
			jbInit();
			putClientProperty(strings[7], strings[8]);
			// Overrides createRequest so that each request packet, built from the discovery's own
			// signature, host ID and timestamp fields, gets one attribute added.
			final NetworkDiscovery networkDiscovery = new NetworkDiscovery(1) {

				private static final String[] packetAttributes;

				protected NetworkDiscoveryPacket createRequest() {

					NetworkDiscoveryPacket p = new NetworkDiscoveryPacket(fSignature, fHostID, fTimestamp,
							NetworkDiscoveryPacket.TYPE_REQUEST);
					p.getAttributes().put(packetAttributes[1], packetAttributes[0]);
					return p;
				}

				static {
					String[] strs = new String[2];
					strs[0] = decodeAttribute(""); // $NON-NLS-0$
					strs[1] = decodeAttribute(""); // $NON-NLS-0$
					packetAttributes = strs;
				}
			};
			networkDiscovery.setSignature(strings[6]);
			cbxLicensingServer.setNetworkDiscovery(networkDiscovery);
			networkDiscovery.addNetworkDiscoveryListener(fNetworkDiscoveryProgress);
			fNetworkDiscoveryProgress.setFindingFormat(FMT_FINDING);
			fNetworkDiscoveryProgress.setFoundFormat(FMT_FOUND);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {

		setLayout(new GridBagLayout());

		cbxLicensingServer.setEditable(true);
		cbxLicensingServer.setSelectFirstAddress(true);

		pnlWizardHeader.setDescriptionText(res.getString(strings[0]));
		pnlWizardHeader.setNameText(res.getString(strings[2]));

		lblLicensingServer.setLabelFor(cbxLicensingServer);
		lblLicensingServer.setText(res.getString(strings[1]));

		pnlFillV.setMinimumSize(new Dimension(0, 0));

		add(pnlWizardHeader, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(lblLicensingServer, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		add(cbxLicensingServer, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 0), 0, 0));
		add(fNetworkDiscoveryProgress, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		// The filler at row 20 takes all extra height (weighty 1.0), pushing the rows above it to
		// the top; the empty rows between 2 and 20 take no space.
		add(pnlFillV, new GridBagConstraints(1, 20, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void activate(String prevPanel) {

		super.activate(prevPanel);
		// Deferred with invokeLater so focus and the discovery restart happen after activation
		// finishes. Calling stop before start clears any search left from an earlier activation,
		// and exceptions from either call are discarded.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				cbxLicensingServer.requestFocus();
				try {
					cbxLicensingServer.stop();
					cbxLicensingServer.start();
				} catch (Exception ex) {
				}
			}
		});
	}

	/**
	 * Getter for the licensing server
	 */
	public String getLicensingServer() {

		String server = (String) cbxLicensingServer.getSelectedItem();
		// Returns null instead of the entry whenever StringUtils.noValue rejects it, so callers
		// need only a null test.
		return (StringUtils.noValue(server)) ? null : server;
	}

	/**
	 * Setter for the licensing server
	 *
	 * @param server
	 *            the licensing server
	 */
	public void setLicensingServer(String server) {

		cbxLicensingServer.setSelectedItem(server);
	}

	public String next() {

		if (getLicensingServer() != null) {
			return strings[5];
		}
		error();
		cbxLicensingServer.requestFocus();
		// Without a server entry, the error is shown and the combo box refocused before strings[4]
		// is returned; a valid entry yields strings[5].
		return strings[4];
	}

	protected void error() {

		error(res.getString(strings[3]));
	}

	public boolean canFinish() {

		return true;
	}

	/**
	 * Validates the licensing server field.
	 */
	public int finish() {

		boolean valid = getLicensingServer() != null;
		if (!valid) {
			error();
			cbxLicensingServer.requestFocus();
		}
		// Returns 1 for a valid server and 0 otherwise.
		return (valid) ? 1 : 0;
	}

	public boolean canNext() {

		return true;
	}

	private static char[] chars(String text) {

		char[] chars = text.toCharArray();
		// only a single-character string gets its character masked here
		if (chars.length == 1) {
			chars[0] ^= 65;
		}
		return chars;
	}

	private static String decode(char[] chars) {

		// Keys cycle with index mod 5 through 44, 95, 99, 88, 65; for example, index 6 gives 6 % 5
		// = 1 and key 95. A one-char text gets 65 from chars and then 44 here.
		for (int i = 0, length = chars.length; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 44;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 99;
				break;
			case 3:
				key = 88;
				break;
			default:
				key = 65;
				break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}

	// decodes the discovery request attribute strings, which use their own key
	private static String decodeAttribute(String text) {

		// Uses its own key cycle of 106, 117, 48, 119, 122 and no single-char mask; it takes a
		// String and copies it to chars itself.
		char[] chars = text.toCharArray();
		for (int i = 0, length = chars.length; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 106;
				break;
			case 1:
				key = 117;
				break;
			case 2:
				key = 48;
				break;
			case 3:
				key = 119;
				break;
			default:
				key = 122;
				break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}

	static {
		String[] strs = new String[11];
		strs[0] = decode(chars("")); // $NON-NLS-0$
		strs[1] = decode(chars("")); // $NON-NLS-0$
		strs[2] = decode(chars("")); // $NON-NLS-0$
		strs[3] = decode(chars("")); // $NON-NLS-0$
		strs[4] = decode(chars("")); // $NON-NLS-0$
		strs[5] = decode(chars("")); // $NON-NLS-0$
		strs[6] = decode(chars("")); // $NON-NLS-0$
		strs[7] = decode(chars("")); // $NON-NLS-0$
		strs[8] = decode(chars("")); // $NON-NLS-0$
		strs[9] = decode(chars("")); // $NON-NLS-0$
		strs[10] = decode(chars("")); // $NON-NLS-0$
		strings = strs;
		// These lookups rely on res already being set: static initializers run in text order, and
		// res's initializer comes before this block.
		FMT_FINDING = new MessageFormat(res.getString(strings[10]));
		FMT_FOUND = new MessageFormat(res.getString(strings[9]));
	}
}
