// Stand-in for the Tencent map engine's pair: a value and its shape, as the spatial index keeps
// them.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class Pair<A, B> {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
