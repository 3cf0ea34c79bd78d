// Stand-in for the Tencent map SDK's HeatOverlayOptions: the points, radius (pixels), colour
// mapping and ready listener a heat map is made with (a new one: no points, radius 18, the
// default colours, no listener).
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public class HeatOverlayOptions {
    /** Maps a heat value (0 to 1) to an ARGB colour. */
    public interface IColorMapper {
        int colorForValue(double value);
    }

    public interface OnHeatMapReadyListener {
        void onHeatMapReady();
    }

    private final List<HeatDataNode> nodes = new ArrayList<>();
    private int radius = 18;
    private IColorMapper colorMapper;
    private OnHeatMapReadyListener onHeatMapReadyListener;

    public List<HeatDataNode> getNodes() {
        return nodes;
    }

    public int getRadius() {
        return radius;
    }

    public IColorMapper getColorMapper() {
        return colorMapper;
    }

    public OnHeatMapReadyListener getOnHeatMapReadyListener() {
        return onHeatMapReadyListener;
    }
}
