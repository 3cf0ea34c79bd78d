// Stand-in for the Tencent map engine's spatial index rectangle: an axis-aligned box in world
// coordinates, given by any two opposite corners.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class TileRegion implements TileBounds {
    final double minX, minY, maxX, maxY;

    TileRegion(double x1, double y1, double x2, double y2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
    }

    public static TileRegion create(double x1, double y1, double x2, double y2) {
        return new TileRegion(x1, y1, x2, y2);
    }

    @Override
    public TileBounds getBoundingBox() {
        return this;
    }

    @Override
    public TileBounds getEnvelope() {
        return this;
    }

    /** Edges touching count. */
    boolean intersects(TileRegion other) {
        return minX <= other.maxX && other.minX <= maxX && minY <= other.maxY && other.minY <= maxY;
    }

    TileRegion union(TileRegion other) {
        return new TileRegion(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.max(maxX, other.maxX),
                Math.max(maxY, other.maxY));
    }

    double area() {
        return (maxX - minX) * (maxY - minY);
    }

    /** The box of any shape of the index. */
    static TileRegion of(TileBounds bounds) {
        return (TileRegion) bounds.getEnvelope();
    }
}
