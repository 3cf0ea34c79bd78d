// Stand-in for the Tencent map engine's entry consumer: takes each search result.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface EntryConsumer<T> {
    void accept(T entry);
}
