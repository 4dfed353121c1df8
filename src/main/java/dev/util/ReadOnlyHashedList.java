package dev.util;

/**
 * <p>
 * ReadOnlyHashedList
 * </p>
 */
public interface ReadOnlyHashedList 
    extends HashedList, ReadOnlyList {
}
