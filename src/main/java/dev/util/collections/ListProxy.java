package dev.util.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>
 * ListProxy - this class provides standard proxy methods for
 * <code>java.util.List</code> object. It is intended as a super class
 * for any proxy that implements a <code>java.util.List</code> interface.
 * </p>
 */
public abstract class ListProxy 
    implements 
        Serializable,
        Cloneable,
        List {

    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = 1;
    
    /**
     * Stays null until a list or provider is given. Every forwarding method except iterator() then
     * throws NullPointerException.
     */
    protected ContainedListProvider fListProvider = null;

    public static boolean flag;

    /**
     * @param provider
     */
    public ListProxy(ContainedListProvider provider) {
        // The list is fetched from the provider on every call, so the provider may hand out
        // different lists over time.
        fListProvider = provider;
    }

    /**
     * @param aContainedList
     */
    public ListProxy(final List aContainedList) {
        // Keeps a reference to the given list, not a copy, so later changes to that list show
        // through the proxy.
        this(
            new ContainedListProvider() {
                /**
                 * serialVersionUID
                 */
                public final static long serialVersionUID = -2015289497763856481L;
                /**
                 * Returns the contained list.
                 */
                public List getList() {
                    return aContainedList;
                }
            }
        );
    }
    
    /**
     * Constructor - this constructor provides no contained list;
     * the contained list may be specified later.
     */
    public ListProxy() {
    }
    
    /**
     * Null when there is no provider. Otherwise it is whatever the provider returns, which may
     * itself be null.
     */
    public List getContainedList() {
        if (fListProvider == null) { 
            return null;
        } else {
            return fListProvider.getList();
        }
    }
    
    /**
     * @param aContainedList
     */
    public void setContainedList(final List aContainedList) {
        // Replaces any earlier provider, including one from a constructor. A null list is kept as
        // given and reported by getContainedList.
        fListProvider = new ContainedListProvider() {
            /**
             * serialVersionUID
             */
            public final static long serialVersionUID = -370340627043000810L;
            /**
             * Returns the contained list.
             */
            public List getList() {
                return aContainedList;
            }
        };
    }
    
    /**
     * Test if the contained list contains the specified object.
     *
     * @param   o   element whose presence in the contained List is to be tested.
     * @return true if this list contains the specified element.
     *
     * @see java.util.Collection.contains
     */
    public boolean contains(Object o) {
        return getContainedList().contains(o);
    }

    /**
     * Test if the contained list contains all of the elements
     * in the specified collection
     *
     * @param   coll    collection to be checked for containment in the 
     *                  contained list.
     * @return true if the contained list contains all of the Collection elements 
     *
     * @see java.util.Collection.containsAll
     */
    public boolean containsAll(Collection coll) {
        return getContainedList().containsAll(coll);
    }

    /**
     * Returns the element at the specified position in the contained list.
     *
     * @param   index index of element to return. 
     * @return element at the specified position in the contained list.
     * @throws  IndexOutOfBoundsException  if index is out of range (index < 0 || 
     *          index >= size()).
     *
     * @see java.util.List.get
     */
    public Object get(int index) {
        return getContainedList().get(index);
    }

    /**
     * Returns the index in the contained list of the first occurrence of the 
     * specified element, or -1 if the contained List does not contain this element.
     *
     * @param   o   element to search for. 
     * @return the index in the contained list of the first occurrence of 
     * the specified element, or -1 if the contained List does not contain this element. 
     *
     * @see java.util.List.indexOf
     */
    public int indexOf(Object o) {
        return getContainedList().indexOf(o);
    }

    /**
     * Test if the contained list is empty.
     * 
     * @return true if the contained list is empty.
     *
     * @see java.util.Collection.isEmpty
     */
    public boolean isEmpty() {
        return getContainedList().isEmpty();
    }

    /**
     * Returns an iterator over the elements in the contained list.
     *
     * @return a Iterator over the elements in the contained list.
     *
     * @see java.util.Collection.iterator
     */
    public Iterator iterator() {
        // Only this method tolerates a missing list, returning an empty iteration. A for-each loop
        // over an unset proxy works while size() throws. The provider is consulted twice here.
        return getContainedList() != null ? getContainedList().iterator() : Collections.EMPTY_LIST.iterator();
    }

    /**
     * Returns a list-iterator of the elements in the contained list (in proper sequence).
     *
     * @return a list-iterator of the elements in the contained List (in proper sequence).
     *
     * @see java.util.List.listIterator
     */
    public ListIterator listIterator() {
        // The iterator belongs to the contained list, so its remove, set and add calls change the
        // contained list directly.
        return getContainedList().listIterator();
    }

    /**
     * Returns a list-iterator of the elements in the contained list (in proper
     * sequence), starting at the specified position in the contained list.
     * 
     * @param   index   index of first element to be returned from the list-
     *                  iterator (by a call to the next method).
     * @return a list-iterator of the elements in the contained list (in proper 
     *         sequence), starting at the specified position in the list.
     * @throws  IndexOutOfBoundsException   if index is out of range 
     *          (index < 0 || index > size()).
     *
     * @see java.util.List.listIterator
     */
    public ListIterator listIterator(int index) {
        return getContainedList().listIterator(index);
    }

    /**
     * Returns the index in the contained list of the last occurrence of the 
     * specified element, or -1 if the contained list does not contain this element.
     * 
     * @param   o   element to search for. 
     * @return the index in the contained list of the last occurrence of 
     *          the specified element, or -1 if the contained list does not contain this element. 
     *
     * @see java.util.List.lastIndexOf
     */
    public int lastIndexOf(Object o) {
        return getContainedList().lastIndexOf(o);
    }

    /**
     * Returns the number of elements in the contained list.
     * 
     * @return the number of elements in the contained list.
     *
     * @see java.util.Collection.size
     */
    public int size() {
        return getContainedList().size();
    }

    /**
     * Returns a sublist of the contained list from fromIndex (inclusive) to 
     * toIndex (exclusive). (If fromIndex and toIndex are equal, 
     * the returned list is empty.) 
     * The returned list is backed by this contained list. 
     *
     * @return a New List -  a view of the specified 
     * range within this contained list.
     * @throws IndexOutOfBoundsException for an illegal endpoint index value
     *  (fromIndex < 0 || toIndex > size ||
     *  fromIndex > toIndex).
     *
     * @see java.util.List.subList
     */
    public List subList(int fromIndex, int toIndex) {
        // The view is backed by the contained list, not by this proxy, so writes through it go
        // straight to the contained list.
        return getContainedList().subList(fromIndex, toIndex);
    }

    /**
     * Returns an array containing all of the elements in the contained list.  
     * If the contained list makes any guarantees as to what order its elements 
     * are returned by its iterator, this method must return the
     * elements in the same order.
     * 
     * @return an array containing all of the elements in the contained list.
     *
     * @see java.util.Collection.toArray
     */
    public Object[] toArray() {
        return getContainedList().toArray();
    }

    /**
     * Returns an array containing all of the elements in the contained list whose 
     * runtime type is that of the specified array.  If the Collection fits 
     * in the specified array, it is returned therein.  Otherwise, a new 
     * array is allocated with the runtime type of the specified array and 
     * the size of the contained list.
     *
     * <p>If the contained List fits in the specified array with room to spare 
     * (i.e., the array has more elements than the contained List), the element in 
     * the array immediately following the end of the contained list Collection 
     * is set to null.  This is useful in determining the length of the contained 
     * list only if the caller knows that the contained list does not contain 
     * any null elements.)
     * 
     * @param a the array into which the elements of the contained List 
     * are to be stored, 
     * if it is big enough; otherwise, a new array of the same runtime 
     * type is allocated for this purpose.
     * 
     * @return an array containing the elements of the contained List.
     * 
     * @throws ArrayStoreException the runtime type of a is not a supertype 
     *  of the runtime type of every element in the contained list Collection. 
     *
     * @see java.util.Collection.toArray
     */
    public Object[] toArray(Object[] a) {
        return getContainedList().toArray(a);
    }
    
}
