// Stand-in for the Tencent map engine's spatial index: keeps (value, shape) entries and finds
// those whose box meets a region. It is a plain list scanned on each search; the node sizes the
// builder takes are kept but no node tree is built.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.List;

public class QuadTree<T, S extends TileBounds> {
    private final int minChildren;
    private final int maxChildren;
    private final List<Pair<T, S>> entries = new ArrayList<Pair<T, S>>();

    private QuadTree(int minChildren, int maxChildren) {
        this.minChildren = minChildren;
        this.maxChildren = maxChildren;
    }

    public static Builder minChildren(int minChildren) {
        return new Builder(minChildren);
    }

    /** Adds an entry; the tree itself is returned. */
    public QuadTree<T, S> add(T value, S shape) {
        entries.add(new Pair<T, S>(value, shape));
        return this;
    }

    /** The entries whose box meets the region, in the order they were added. */
    public SearchResult<Pair<T, S>> search(TileRegion region) {
        List<Pair<T, S>> found = new ArrayList<Pair<T, S>>();
        for (Pair<T, S> entry : entries) {
            if (TileRegion.of(entry.getSecond()).intersects(region)) {
                found.add(entry);
            }
        }
        return new SearchResult<Pair<T, S>>(found);
    }

    public static class Builder {
        private final int minChildren;
        private int maxChildren = 32;

        Builder(int minChildren) {
            this.minChildren = minChildren;
        }

        public Builder maxChildren(int maxChildren) {
            this.maxChildren = maxChildren;
            return this;
        }

        public <T, S extends TileBounds> QuadTree<T, S> create() {
            return new QuadTree<T, S>(minChildren, maxChildren);
        }
    }
}
