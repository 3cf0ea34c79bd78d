// Stand-in for the Tencent map engine's screen size record, set from the map surface's size.
package com.tencent.map.lib.gl;

public class ScreenInfo {
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
}
