// Stand-in for the Tencent map engine's map action: work posted to the map controller, run a step
// per frame until it reports done. The base action runs its runnable once; type tells listeners
// what kind of action it is.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class BaseAction {
    public int type;
    private final Runnable runnable;
    private volatile boolean cancelled;

    public BaseAction(Runnable runnable) {
        this(0, runnable);
    }

    public BaseAction(int type, Runnable runnable) {
        this.type = type;
        this.runnable = runnable;
    }

    /** One step; true when the action is done. */
    protected boolean onPerform() {
        if (!cancelled && runnable != null) {
            runnable.run();
        }
        return true;
    }

    public void cancel() {
        cancelled = true;
    }
}
