package dev.util;

import java.util.List;

/**
 * <p>
 * HashedList - a list whose elements are also found by hash.
 * </p>
 */
public interface HashedList extends List {
}
