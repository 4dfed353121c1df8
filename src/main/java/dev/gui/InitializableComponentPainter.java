package dev.gui;

import java.awt.Component;

/**
 * <p>
 * InitializableComponentPainter - a painter that a ComponentPainterHolder tells when it is added
 * (init) and removed (release).
 * </p>
 */
public interface InitializableComponentPainter {

    void init(Component c);

    void release(Component c);
}
