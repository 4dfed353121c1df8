package dev.util;

import java.util.List;

/**
 * <p>
 * ReadOnlyList - a list that is only read.
 * </p>
 */
public interface ReadOnlyList extends List {
}
