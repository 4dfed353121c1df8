/*
 * White header panel with a bold name label above a description label, set off from the pane below
 * by a one-pixel gray bottom line; the accessors read and write the labels' text directly.
 */
package dev.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>
 * WizardPaneHeader - the name of a wizard pane and the description of what it asks for
 * </p>
 */
public class WizardPaneHeader extends JPanel {

    protected JLabel fNameLabel = new JLabel();
    protected JLabel fDescriptionLabel = new JLabel();

    public WizardPaneHeader() {
        super(new BorderLayout(0, 5));
        setBackground(Color.WHITE);
        // The matte border draws only the bottom edge, and the empty border inside it pads the
        // labels by 8 pixels on every side.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        // Keeps the label's font family and size, changing only the style to bold.
        fNameLabel.setFont(fNameLabel.getFont().deriveFont(Font.BOLD));
        add(fNameLabel, BorderLayout.NORTH);
        add(fDescriptionLabel, BorderLayout.CENTER);
    }

    public String getNameText() {
        return fNameLabel.getText();
    }

    public void setNameText(String text) {
        fNameLabel.setText(text);
    }

    public String getDescriptionText() {
        return fDescriptionLabel.getText();
    }

    public void setDescriptionText(String text) {
        fDescriptionLabel.setText(text);
    }
}
