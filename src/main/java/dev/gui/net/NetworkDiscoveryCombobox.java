package dev.gui.net;

import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryListener;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * <p>
 * NetworkDiscoveryCombobox - a combo box that lists the addresses that its network discovery finds
 * </p>
 */
public class NetworkDiscoveryCombobox extends JComboBox implements NetworkDiscoveryListener {

    protected NetworkDiscovery fNetworkDiscovery;
    protected boolean fSelectFirstAddress = false;

    public void setNetworkDiscovery(NetworkDiscovery networkDiscovery) {
        fNetworkDiscovery = networkDiscovery;
        fNetworkDiscovery.addNetworkDiscoveryListener(this);
    }

    /**
     * @param selectFirstAddress true to select the first address found where none is selected
     */
    public void setSelectFirstAddress(boolean selectFirstAddress) {
        fSelectFirstAddress = selectFirstAddress;
    }

    public void start() throws Exception {
        fNetworkDiscovery.start();
    }

    public void stop() {
        fNetworkDiscovery.stop();
    }

    public void discoveryStarted(NetworkDiscovery source) {
    }

    public void addressFound(NetworkDiscovery source, final String address) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Object selected = getSelectedItem();
                if (((javax.swing.DefaultComboBoxModel) getModel()).getIndexOf(address) < 0) {
                    addItem(address);
                }
                // addItem selects the first item of an empty list
                setSelectedItem(fSelectFirstAddress && (selected == null || selected.toString().isEmpty()) ? address : selected);
            }
        });
    }

    public void discoveryFinished(NetworkDiscovery source, int count) {
    }
}
