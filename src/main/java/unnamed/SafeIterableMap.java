/*
 * A doubly linked list of Node entries, from head (eldest) to tail (newest), that can be walked
 * forward, backward, or by a HeadIterator that re-reads links at each step. Each iterator is
 * recorded as a key in a WeakHashMap, so an iterator no longer referenced elsewhere can be
 * garbage-collected and leaves the map. Entries are read-only through the Map.Entry view because
 * setValue always throws.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Doubly linked list of entries that can be iterated like a map: ascending, descending or
 * with additions.
 *
 * @param <K> Key type
 * @param <V> Value type
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private Node<K, V> head;
    private Node<K, V> tail;
    /**
     * Values stored here are always false. Only the weakly held keys matter.
     */
    private WeakHashMap<Object, Boolean> iterators = new WeakHashMap<>();
    /**
     * Read by size() and by equals.
     */
    private int size = 0;

    /**
     * Returns the number of elements stored in this map.
     *
     * @return Size.
     */
    public int size() {
        return size;
    }

    /**
     * @return an iterator over the elements contained in this collection
     */
    @NonNull
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The iterator starts at head and stops after tail, both captured now.
        ListIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * @return an reverse iterator over the elements contained in this collection
     */
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Walks from tail back to head, following previous links.
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * return an iterator with additions. It is ascending.
     */
    public SafeIterableMap<K, V>.HeadIterator iteratorWithAdditions() {
        // head is read on the first next(), not here, so it sees the list as it is at that moment.
        HeadIterator iterator = new HeadIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Returns null for an empty map, and newest does the same.
     */
    public Map.Entry<K, V> eldest() {
        return head;
    }

    public Map.Entry<K, V> newest() {
        return tail;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        // Sizes are compared first. Entries are then compared in order with Node.equals, so [a=1,
        // b=2] and [b=2, a=1] are not equal.
        if (size() != map.size()) {
            return false;
        }
        // Each call to iterator() also registers a new iterator in the weak map.
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        // Produces, for example, "[a=1, b=2]", and "[]" when empty.
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            result.append(iterator.next().toString());
            if (iterator.hasNext()) {
                result.append(", ");
            }
        }
        result.append("]");
        return result.toString();
    }

    /**
     * A list node that is also the public entry. equals calls key.equals and value.equals, so a
     * node with a null key or value throws there.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        @NonNull
        K key;
        @NonNull
        V value;
        Node<K, V> next;
        Node<K, V> previous;

        @Override
        @NonNull
        public K getKey() {
            return key;
        }

        @Override
        @NonNull
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node entry = (Node) obj;
            return key.equals(entry.key) && value.equals(entry.value);
        }
    }

    class HeadIterator implements Iterator<Map.Entry<K, V>> {

        private Node<K, V> nextNode;
        /**
         * true until the first nextEntry, so hasNext checks head before starting and nextNode.next
         * after.
         */
        private boolean started = true;

        private HeadIterator() {
        }

        @Override
        public Map.Entry<K, V> next() {
            return nextEntry();
        }

        @Override
        public boolean hasNext() {
            if (started) {
                return head != null;
            }
            // After the walk has started, this is false when the previous step returned null, such
            // as when the list was empty at the first next().
            return nextNode != null && nextNode.next != null;
        }

        public Map.Entry<K, V> nextEntry() {
            if (started) {
                started = false;
                nextNode = head;
            } else {
                // Once past the end, this returns null instead of throwing. For a list a, b the
                // calls give a, then b, then null.
                nextNode = nextNode != null ? nextNode.next : null;
            }
            return nextNode;
        }
    }

    static class AscendingIterator<K, V> extends ListIterator<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> nextNode(Node<K, V> node) {
            return node.next;
        }
    }

    static class DescendingIterator<K, V> extends ListIterator<K, V> {

        DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> nextNode(Node<K, V> node) {
            return node.previous;
        }
    }

    /**
     * cursor is the entry that next() returns, and end is the last entry captured when the
     * iterator was made.
     */
    abstract static class ListIterator<K, V> implements Iterator<Map.Entry<K, V>> {
        Node<K, V> end;
        Node<K, V> cursor;

        ListIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.cursor = start;
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            Map.Entry<K, V> result = cursor;
            // next() does not check hasNext. Once the cursor is null it returns null rather than
            // throwing NoSuchElementException.
            cursor = nextNode();
            return result;
        }

        abstract Node<K, V> nextNode(Node<K, V> node);

        private Node<K, V> nextNode() {
            // The walk stops after end is returned, even if nodes were linked beyond it later. A
            // null end (empty at creation) also stops it. With head a and tail c, the walk returns
            // a, b, c, and then hasNext is false.
            if (cursor == end || end == null) {
                return null;
            }
            return nextNode(cursor);
        }

    }

}
