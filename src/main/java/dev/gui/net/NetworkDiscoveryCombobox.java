package dev.gui.net;

import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryListener;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * <p>
 * NetworkDiscoveryCombobox - a combo box that lists the addresses that its network discovery finds
 * </p>
 */
public class NetworkDiscoveryCombobox extends JComboBox implements NetworkDiscoveryListener {

    protected NetworkDiscovery fNetworkDiscovery;
    protected boolean fSelectFirstAddress = false;

    public NetworkDiscoveryCombobox() {
        // what is typed in is selected as it is typed, not only on Enter
        ((JTextComponent) getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                selectTyped();
            }

            public void removeUpdate(DocumentEvent e) {
                selectTyped();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    protected void selectTyped() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (isEditable() && !String.valueOf(getEditor().getItem()).equals(String.valueOf(getSelectedItem()))) {
                    setSelectedItem(getEditor().getItem());
                }
            }
        });
    }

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
