package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class of graphical overlay for map.
 */
public abstract class GLOverlay extends GLObject implements Overlay2 {
    /**
     * Shared across all overlays; starts at 1 and increments before use, so the first id is "2".
     */
    private static AtomicInteger idCounter = new AtomicInteger(1);
    private String instanceId;

    {
        // Instance initializer runs in every constructor, so each overlay gets a unique id.
        instanceId = String.valueOf(idCounter.incrementAndGet());
    }

    /**
     * Releases the resources held by this overlay.
     */
    public abstract void release();

    public boolean isEditable() {
        return false;
    }

    public final String getInstanceId() {
        return instanceId;
    }

    public void markDirty() {

    }
}
