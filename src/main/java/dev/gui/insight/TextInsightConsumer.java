package dev.gui.insight;

/**
 * <p>
 * TextInsightConsumer - takes a result that a TextInsightDelegate gives later, after its action
 * returned.
 * </p>
 */
public interface TextInsightConsumer {

    void consumePrimaryAction(String[] action);

    void consumeSecondaryAction(String[] action);
}
