package dev.gui;

/**
 * <p>
 * ComponentPainterHolder - a component that paints the painters added to it over its content,
 * and calls init and release of those that are InitializableComponentPainter as they are added
 * and removed.
 * </p>
 */
public interface ComponentPainterHolder {

    void addComponentPainter(IconComponentPainter painter);

    void removeComponentPainter(IconComponentPainter painter);
}
