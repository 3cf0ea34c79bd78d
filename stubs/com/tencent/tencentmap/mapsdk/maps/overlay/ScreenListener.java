// Stand-in for the Tencent map engine's index settings: the fewest and most members a node
// holds, and how nodes are chosen and split.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class ScreenListener {
    private final int minChildren;
    private final int maxChildren;
    private final Selector selector = new Selector();
    private final Splitter splitter = new Splitter();

    public ScreenListener(int minChildren, int maxChildren) {
        this.minChildren = minChildren;
        this.maxChildren = maxChildren;
    }

    public int getMinChildren() {
        return minChildren;
    }

    public int getMaxChildren() {
        return maxChildren;
    }

    public Selector getSelector() {
        return selector;
    }

    public Splitter getSplitter() {
        return splitter;
    }
}
