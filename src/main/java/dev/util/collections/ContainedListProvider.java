package dev.util.collections;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * ContainedListProvider - hands a ListProxy the list that it forwards to.
 * </p>
 */
public interface ContainedListProvider extends Serializable {

    /**
     * Returns the contained list.
     */
    List getList();
}
