/*
 * Panel that follows a NetworkDiscovery as its listener, showing a label built from the finding or
 * found format, and an indeterminate progress bar only while discovery runs. Each event sets the
 * count on the calling thread and hands the label and bar update to the Swing event thread.
 */
package dev.gui.net;

import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryListener;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * <p>
 * NetworkDiscoveryProgress - shows a network discovery's progress: the finding format while it
 * runs, the found format when it ends, each given the number of addresses found
 * </p>
 */
public class NetworkDiscoveryProgress extends JPanel implements NetworkDiscoveryListener {

    protected MessageFormat fFindingFormat;
    protected MessageFormat fFoundFormat;
    /**
     * Counts found addresses between start and finish; discoveryFinished replaces it with the
     * count the discovery reports.
     */
    protected int fCount;
    protected JLabel fLabel = new JLabel();
    protected JProgressBar fProgressBar = new JProgressBar();

    public NetworkDiscoveryProgress() {
        super(new BorderLayout(5, 0));
        fProgressBar.setVisible(false);
        add(fLabel, BorderLayout.CENTER);
        add(fProgressBar, BorderLayout.EAST);
    }

    public void setFindingFormat(MessageFormat findingFormat) {
        fFindingFormat = findingFormat;
    }

    public void setFoundFormat(MessageFormat foundFormat) {
        fFoundFormat = foundFormat;
    }

    public void discoveryStarted(NetworkDiscovery source) {
        showCount(0, true);
    }

    public void addressFound(NetworkDiscovery source, String address) {
        showCount(fCount + 1, true);
    }

    public void discoveryFinished(NetworkDiscovery source, int count) {
        showCount(count, false);
    }

    protected void showCount(final int count, final boolean finding) {
        fCount = count;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MessageFormat format = finding ? fFindingFormat : fFoundFormat;
                // A format not yet set clears the label instead of failing; e.g. a finding format
                // "{0} found" after two addresses shows "2 found".
                fLabel.setText(format != null ? format.format(new Object[] { Integer.valueOf(count) }) : null);
                fProgressBar.setIndeterminate(finding);
                fProgressBar.setVisible(finding);
            }
        });
    }
}
