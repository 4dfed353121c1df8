package dev.gui.insight;

/**
 * <p>
 * TextInsightDelegateProxy - a container that stands for a TextInsightDelegate.
 * </p>
 */
public interface TextInsightDelegateProxy {

    TextInsightDelegate getTextInsightDelegate();
}
