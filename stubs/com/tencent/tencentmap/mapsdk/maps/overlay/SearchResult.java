// Stand-in for the Tencent map engine's search result: the entries a spatial search found.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.List;

public class SearchResult<E> {
    private final List<E> entries;

    SearchResult(List<E> entries) {
        this.entries = entries;
    }

    public void forEach(EntryConsumer<E> consumer) {
        for (E entry : entries) {
            consumer.accept(entry);
        }
    }
}
