// Stand-in for the Tencent map engine's camera action: a gesture's continuing camera change, run a
// step per frame by the message dispatcher. type says what value holds (3: a scroll step in
// pixels, x and y); update answers true when the action is over.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public abstract class CameraAction {
    public final int type;
    public double[] value;

    public CameraAction(int type, double[] value) {
        this.type = type;
        this.value = value;
    }

    public abstract boolean update();

    public void onStop() {
    }
}
