// Stand-in for the Tencent map engine's gesture manager: the listeners the map's gestures go to.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GestureManager {
    private final List<GestureListener> listeners = new CopyOnWriteArrayList<GestureListener>();

    public void addListener(GestureListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GestureListener listener) {
        listeners.remove(listener);
    }

    List<GestureListener> getListeners() {
        return listeners;
    }
}
