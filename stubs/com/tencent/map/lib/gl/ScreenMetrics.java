// Stand-in for the Tencent map engine's screen metrics: the map surface's size, centre and the
// drawing bounds around it, set by MapEngine2.onSizeChanged.
package com.tencent.map.lib.gl;

public class ScreenMetrics {
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    public static int minX;
    public static int minY;
    public static int maxX;
    public static int maxY;
}
