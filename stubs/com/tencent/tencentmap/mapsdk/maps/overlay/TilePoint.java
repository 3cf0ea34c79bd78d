// Stand-in for the Tencent map engine's spatial index point: a point in world coordinates whose
// box is the point itself.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class TilePoint implements TileBounds {
    private final double x, y;

    private TilePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static TilePoint create(double x, double y) {
        return new TilePoint(x, y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public TileBounds getBoundingBox() {
        return getEnvelope();
    }

    @Override
    public TileBounds getEnvelope() {
        return new TileRegion(x, y, x, y);
    }
}
