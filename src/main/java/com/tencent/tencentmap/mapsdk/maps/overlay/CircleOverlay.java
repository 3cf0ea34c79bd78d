/*
 * Draws a filled, outlined circle whose radius is given in metres around a geographic centre. One
 * shared unit-circle vertex buffer is scaled each frame from the map's scale and pixel ratio.
 * setOptions copies the centre, radius, colours, stroke width, z index and visibility. draw
 * translates to the projected centre, scales, then draws the fill and then the stroke, and hitTest
 * compares the ground distance from the centre to the touched point with the radius.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;

import com.tencent.map.lib.gl.GLBufferUtil;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CircleOverlay extends GLOverlay {
    private Circle circle;
    /**
     * The radius is in metres, the unit Location.distanceBetween returns in hitTest; it defaults
     * to 1000.
     */
    private double radius = 1000.0D;
    private MapView2 map = null;
    private GeoPoint center = new GeoPoint(39909230, 116397428);
    /**
     * Both buffers are static and built once, so every circle shares them and only the transform
     * differs between circles.
     */
    private static FloatBuffer circleVertices;
    private static FloatBuffer strokeVertices;

    // Unit circle: the centre followed by 61 rim points for the fill fan;
    // the stroke uses the rim points only, closed with the first rim point.
    static {
        float[] verts = new float[4 + 60 * 2];
        float[] strokeVerts = new float[4 + 60 * 2];
        verts[0] = 0.0F;
        verts[1] = 0.0F;
        for (int i = 1; i <= 61; i++) {
            // The angle step of π/30 gives 60 segments; i = 61 lands on 2π and repeats the first
            // rim point, which closes the fan.
            verts[2 * i] = (float) Math.cos((i - 1) * (3.141592653589793D / 30.0D));
            verts[2 * i + 1] = (float) Math.sin((i - 1) * (3.141592653589793D / 30.0D));
        }
        // Copies the 61 rim points (122 floats) that follow the centre; the last two floats are
        // filled next.
        System.arraycopy(verts, 2, strokeVerts, 0, verts.length - 2);
        strokeVerts[(strokeVerts.length - 2)] = verts[2];
        strokeVerts[(strokeVerts.length - 1)] = verts[3];

        circleVertices = GLBufferUtil.makeFloatBuffer(verts);
        strokeVertices = GLBufferUtil.makeFloatBuffer(strokeVerts);
    }

    public CircleOverlay(MapView2 map) {
        this.map = map;
    }

    public void setOptions(CircleOptions options) {
        if (options != null) {
            LatLng center = options.getCenter();
            if (center != null) {
                setCenter(MapUtils.toGeoPoint(center));
            }
            setRadius(options.getRadius());
            setStrokeWidth(options.getStrokeWidth());
            setStrokeColor(options.getStrokeColor());
            setFillColor(options.getFillColor());
            setZIndex(options.getZIndex());
            setVisible(options.isVisible());
        }
    }

    public void setCenter(GeoPoint point) {
        // The coordinates are copied rather than keeping the caller's object, so later changes to
        // point do not move the circle.
        if (point != null) {
            if (this.center == null) {
                this.center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
            } else {
                this.center.setLatitudeE6(point.getLatitudeE6());
                this.center.setLongitudeE6(point.getLongitudeE6());
            }
        }
    }

    public void setRadius(double r) {
        this.radius = r;
    }

    @Override
    public void draw(GL10 gl) {
        Projection2 projection = this.map.getProjection();
        // release nulls center, so a released circle draws nothing.
        if ((this.visible) && (this.center != null)) {
            gl.glPushMatrix();
            PointF pf = projection.toPointF(this.center);
            gl.glTranslatef(pf.x, pf.y, 0.0F);

            // Scale the unit circle so that it covers the radius in metres at the centre's latitude
            MapParam mapParam = this.map.getMapParam();
            double scale = mapParam.getScale();
            // Dividing by the cosine of the latitude enlarges the circle away from the equator.
            // Example: radius 1000 at 60° has cosine 0.5, giving 2000, so ratio = pixelRatio ×
            // scale × 2000 / 4.0076E7.
            float ratio = (float) (mapParam.getPixelRatio() * (scale / 4.0076E7D * (this.radius / Math.cos(this.center.getLatitudeE6() / 1000000.0D * 3.141592653589793D / 180.0D))));
            gl.glScalef(ratio, ratio, 1.0F);

            drawFill(gl);
            drawStroke(gl);

            // The colour is reset to opaque white so later draws are not tinted with the stroke
            // colour.
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            gl.glPopMatrix();
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        boolean hit = false;
        if (this.center != null) {
            GeoPoint hitPoint = this.map.getProjection().toGeoPoint(new ScreenPoint(x, y));
            // Distance is measured in metres between the two points, then compared with the
            // radius directly.
            float[] results = new float[1];
            Location.distanceBetween(this.center.getLatitudeE6() / 1000000.0D, this.center.getLongitudeE6() / 1000000.0D, hitPoint.getLatitudeE6() / 1000000.0D, hitPoint.getLongitudeE6() / 1000000.0D, results);
            double d = results[0];
            // A point exactly on the rim counts as a hit.
            if (d <= this.radius) {
                hit = true;
            }
        }
        return hit;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void update() {
    }

    @Override
    public void release() {
        this.center = null;
        this.circle = null;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    private void drawFill(GL10 gl) {
        int color = this.fillColor;
        // The packed ARGB int is split into channels from 0 to 1; 0x80FF0000, for example, gives
        // red 1, green 0, blue 0 and alpha about 0.5.
        float r = Color.red(color) / 255.0F;
        float g = Color.green(color) / 255.0F;
        float b = Color.blue(color) / 255.0F;
        float a = Color.alpha(color) / 255.0F;
        gl.glColor4f(r, g, b, a);

        // Two floats per vertex with no gap between vertices.
        gl.glVertexPointer(2, 5126, 0, circleVertices);
        // The capability and client array turned off for this untextured draw are turned on again
        // afterwards, so later draws find them enabled.
        gl.glDisable(3553);
        gl.glDisableClientState(32888);
        // 62 vertices: the centre plus 61 rim points.
        gl.glDrawArrays(6, 0, 62);
        gl.glEnable(3553);
        gl.glEnableClientState(32888);
    }

    private void drawStroke(GL10 gl) {
        int color = this.strokeColor;
        float r = Color.red(color) / 255.0F;
        float g = Color.green(color) / 255.0F;
        float b = Color.blue(color) / 255.0F;
        float a = Color.alpha(color) / 255.0F;
        gl.glColor4f(r, g, b, a);

        // The stroke width is applied as the GL line width, in pixels.
        gl.glLineWidth(this.strokeWidth);

        gl.glVertexPointer(2, 5126, 0, strokeVertices);

        gl.glDisable(3553);
        gl.glDisableClientState(32888);
        // 62 vertices: the 61 rim points plus a repeat of the first one.
        gl.glDrawArrays(2, 0, 62);
        gl.glEnable(3553);
        gl.glEnableClientState(32888);
    }
}
