package dev.gui.insight;

import java.awt.Point;

import javax.swing.text.JTextComponent;

/**
 * <p>
 * TextInsightDelegate - a container that gives the text components inside it the text to put at
 * their caret.
 * </p>
 */
public interface TextInsightDelegate {

    /**
     * @param component the text component
     * @param consumer takes a result given later
     * @param location the point just below the caret's line, or null
     * @param flipHeight the height of the caret's line
     * @return the pieces of text to put at the caret, or null for none (yet)
     */
    String[] doPrimaryAction(JTextComponent component, TextInsightConsumer consumer, Point location, int flipHeight);

    /**
     * @see #doPrimaryAction(JTextComponent, TextInsightConsumer, Point, int)
     */
    String[] doSecondaryAction(JTextComponent component, TextInsightConsumer consumer, Point location, int flipHeight);
}
