// Stand-in for the Tencent map engine's persistent stack: an immutable linked stack; push and pop
// give new stacks and leave the old one as it was.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class PersistentStack<E> {
    private static final PersistentStack<?> EMPTY = new PersistentStack<Object>(null, null);

    private final E head;
    private final PersistentStack<E> tail;

    private PersistentStack(E head, PersistentStack<E> tail) {
        this.head = head;
        this.tail = tail;
    }

    @SuppressWarnings("unchecked")
    public static <E> PersistentStack<E> empty() {
        return (PersistentStack<E>) EMPTY;
    }

    public static <E> PersistentStack<E> singleton(E value) {
        return PersistentStack.<E>empty().push(value);
    }

    public PersistentStack<E> push(E value) {
        return new PersistentStack<E>(value, this);
    }

    public E peek() {
        return head;
    }

    public PersistentStack<E> pop() {
        return isEmpty() ? this : tail;
    }

    public boolean isEmpty() {
        return tail == null;
    }
}
