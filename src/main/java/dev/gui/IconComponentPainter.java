package dev.gui;

import dev.lang.BitTools;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * <p>
 * IconComponentPainter - paints an icon at a corner of a component, for a ComponentPainterHolder.
 * </p>
 */
public class IconComponentPainter {

    protected Icon fIcon;

    /**
     * Bit 4 puts the icon at the right edge (else the left), bit 8 at the bottom (else the top).
     */
    protected int fAlignment;

    public void setIcon(Icon icon) {
        fIcon = icon;
    }

    /**
     * Paints the icon at its alignment.
     */
    public void paint(Component c, Graphics g) {
        int x = BitTools.checkBit(fAlignment, 4) ? c.getWidth() - fIcon.getIconWidth() : 0;
        int y = BitTools.checkBit(fAlignment, 8) ? c.getHeight() - fIcon.getIconHeight() : 0;
        fIcon.paintIcon(c, g, x, y);
    }
}
