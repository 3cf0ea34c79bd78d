// Stand-in for the Tencent map engine's easing: quadratic ease-out of a value from begin by
// change over a duration, at a time into it.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class Easing {
    public static double ease(long time, float begin, float change, long duration) {
        double t = duration <= 0 ? 1 : Math.min(1.0, Math.max(0.0, (double) time / duration));
        return begin + change * t * (2 - t);
    }
}
