// Stand-in for the Tencent map engine's split result: the two groups an overfull node's members
// are split into.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.List;

public class SplitResult<E> {
    private final Group<E> first;
    private final Group<E> second;

    SplitResult(List<E> first, List<E> second) {
        this.first = new Group<E>(first);
        this.second = new Group<E>(second);
    }

    public Group<E> getFirstGroup() {
        return first;
    }

    public Group<E> getSecondGroup() {
        return second;
    }

    public static class Group<E> {
        private final List<E> items;

        Group(List<E> items) {
            this.items = items;
        }

        public List<E> getItems() {
            return items;
        }
    }
}
