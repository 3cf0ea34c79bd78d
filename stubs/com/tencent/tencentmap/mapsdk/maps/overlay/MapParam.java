// Stand-in for the Tencent map engine's camera parameters: centre, scale, rotation, tilt and
// the view's size. Scale 1 is zoom level 20 and each level below halves it; world pixels are
// spherical Mercator pixels of level 20 (a 2^28-pixel world, y growing northward).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.nio.ByteBuffer;

public class MapParam implements Cloneable {
    static final int MAX_LEVEL = 20;
    static final int MIN_LEVEL = 3;
    static final double WORLD_SIZE = 268435456.0;

    private GeoPoint center = new GeoPoint(39909230, 116397428);
    private float scale = (float) Math.pow(2, 10 - MAX_LEVEL);
    private float rotate;
    private float skew;
    private float offsetX, offsetY;
    int viewWidth, viewHeight;
    float density = 1f;

    public void setCenter(int latitudeE6, int longitudeE6) {
        center = new GeoPoint(latitudeE6, longitudeE6);
    }

    GeoPoint getCenter() {
        return new GeoPoint(center);
    }

    /** Clamped to the levels the map has. */
    public void setScale(float scale) {
        this.scale = (float) Math.max(Math.pow(2, MIN_LEVEL - MAX_LEVEL), Math.min(1.0, scale));
    }

    public float getCurrentScale() {
        return scale;
    }

    /** The world's width in screen pixels at the current scale. */
    public double getScale() {
        return WORLD_SIZE * scale;
    }

    public int getZoomLevel() {
        return (int) Math.floor(MAX_LEVEL + Math.log(scale) / Math.log(2) + 1e-6);
    }

    public int getScaleLevel() {
        return getZoomLevel();
    }

    public double getPixelRatio() {
        return density;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    float getRotate() {
        return rotate;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    float getSkew() {
        return skew;
    }

    /** The centre's shift as a share of the view (0 = centred). */
    public void setCenterOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /** The centre in pixels of the current whole zoom level (y northward). */
    public ScreenPoint getCenterPoint() {
        ScreenPoint world = toWorld(center);
        double levelScale = Math.pow(2, getZoomLevel() - MAX_LEVEL);
        return new ScreenPoint(world.x * levelScale, world.y * levelScale);
    }

    /** The camera as bytes for the native engine: centre, scale, rotation, tilt. */
    public byte[] getRenderState() {
        return ByteBuffer.allocate(20).putInt(center.getLatitudeE6()).putInt(center.getLongitudeE6())
                .putFloat(scale).putFloat(rotate).putFloat(skew).array();
    }

    /** Screen pixel (y downward, origin top left) of a point. */
    ScreenPoint toScreen(GeoPoint point) {
        ScreenPoint world = toWorld(point), middle = toWorld(center);
        return new ScreenPoint(screenCenterX() + (world.x - middle.x) * scale,
                screenCenterY() - (world.y - middle.y) * scale);
    }

    GeoPoint fromScreen(double x, double y) {
        ScreenPoint middle = toWorld(center);
        return fromWorld(middle.x + (x - screenCenterX()) / scale, middle.y - (y - screenCenterY()) / scale);
    }

    private double screenCenterX() {
        return viewWidth * (0.5 + offsetX);
    }

    private double screenCenterY() {
        return viewHeight * (0.5 + offsetY);
    }

    static ScreenPoint toWorld(GeoPoint point) {
        double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1e6));
        sin = Math.min(Math.max(sin, -0.9999), 0.9999);
        double x = WORLD_SIZE / 2 + point.getLongitudeE6() / 1e6 * WORLD_SIZE / 360;
        double y = WORLD_SIZE / 2 + 0.5 * Math.log((1 + sin) / (1 - sin)) * WORLD_SIZE / (2 * Math.PI);
        return new ScreenPoint(x, y);
    }

    static GeoPoint fromWorld(double x, double y) {
        double longitude = (x - WORLD_SIZE / 2) * 360 / WORLD_SIZE;
        double k = (y - WORLD_SIZE / 2) * 2 * Math.PI / WORLD_SIZE;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(k)));
        return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
    }

    MapParam copy() {
        try {
            MapParam copy = (MapParam) super.clone();
            copy.center = new GeoPoint(center);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
