/*
 * Checks that ListProxy answers every read from a list it holds or fetches, while Names refuses
 * each write so that only reads are exercised. One test covers three ways of supplying the list: a
 * list given to the constructor, a provider asked on each call, and no list until setContainedList
 * is called.
 */
package dev.util.collections;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListProxyTest {

    /** A read-only proxy: the writes that ListProxy leaves to subclasses are refused. */
    static class Names extends ListProxy {
        Names(List list) { super(list); }
        Names(ContainedListProvider provider) { super(provider); }
        Names() { }
        public boolean add(Object o) { throw new UnsupportedOperationException(); }
        public void add(int i, Object o) { throw new UnsupportedOperationException(); }
        public boolean addAll(Collection c) { throw new UnsupportedOperationException(); }
        public boolean addAll(int i, Collection c) { throw new UnsupportedOperationException(); }
        public void clear() { throw new UnsupportedOperationException(); }
        public boolean remove(Object o) { throw new UnsupportedOperationException(); }
        public Object remove(int i) { throw new UnsupportedOperationException(); }
        public boolean removeAll(Collection c) { throw new UnsupportedOperationException(); }
        public boolean retainAll(Collection c) { throw new UnsupportedOperationException(); }
        public Object set(int i, Object o) { throw new UnsupportedOperationException(); }
    }

    @Test
    void readsAnswerFromTheContainedList() {
        // A mutable copy, so adding "c" after wrapping shows the proxy reads the list live rather
        // than a snapshot; with a b a c, lastIndexOf("a") is 2 and subList(1, 3) is b a.
        List list = new ArrayList(List.of("a", "b", "a"));
        Names names = new Names(list);
        list.add("c");
        assertEquals(4, names.size());
        assertEquals("b", names.get(1));
        assertEquals(2, names.lastIndexOf("a"));
        assertEquals(List.of("b", "a"), names.subList(1, 3));
        assertArrayEquals(list.toArray(), names.toArray());

        List<List> lists = new ArrayList<List>(List.of(List.of("x")));
        // The provider returns the last list in lists, so appending y z changes what later reads
        // see without touching the proxy.
        Names provided = new Names(() -> lists.get(lists.size() - 1));
        assertTrue(provided.contains("x"));
        lists.add(List.of("y", "z"));
        assertEquals(List.of("y", "z"), provided.subList(0, 2));

        Names unset = new Names();
        assertFalse(unset.iterator().hasNext());
        // With no contained list, iterator gives an empty iteration while size throws, so reads
        // differ in how they treat a missing list.
        assertThrows(NullPointerException.class, unset::size);
        unset.setContainedList(list);
        assertTrue(unset.containsAll(List.of("a", "c")));
    }
}
