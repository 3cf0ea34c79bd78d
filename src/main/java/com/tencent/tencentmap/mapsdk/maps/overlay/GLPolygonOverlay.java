/*
 * Draws a filled polygon with an outline from geographic points using OpenGL ES 1.x vertex arrays.
 * update projects the points into GL coordinates relative to the map centre at that moment and
 * remembers the map scale. It then triangulates the outline for the fill and stores both the fill
 * and the outline as float buffers. draw translates to where the saved centre now lies and scales
 * by the current scale divided by the saved one, so panning and zooming need no rebuild. markDirty
 * makes draw run update again before the next frame.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Color;
import android.graphics.PointF;

import com.tencent.map.lib.gl.BufferUtils;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLPolygonOverlay extends GLOverlay {
    private MapView2 map = null;
    /**
     * setPoints stores these in reverse input order; update reverses them again, so screenPoints
     * end up in the caller's order.
     */
    private List<GeoPoint> points = new ArrayList<GeoPoint>();
    private GeoPoint center;
    /**
     * Vertices in GL units relative to center, in input order. The size of this list is the
     * outline vertex count.
     */
    private List<PointF> screenPoints = null;
    /**
     * Used as the denominator of the zoom ratio in draw.
     */
    private float mapScale = 1.0f; // map scale at polygon generated
    private boolean needsRebuild = false;
    protected FloatBuffer outlineBuffer;
    private FloatBuffer fillBuffer;
    private Triangulator triangulator = new Triangulator();
    /**
     * Number of x,y pairs in fillBuffer, which is the vertex count passed to GL_TRIANGLES.
     */
    private int fillVertexCount = 0;

    public GLPolygonOverlay(MapView2 map) {
        this.map = map;
    }

    public void setPoints(List<GeoPoint> geoPoints) {
        // This is null only after release.
        if (points == null) {
            return;
        }
        points.clear();
        if (geoPoints == null) {
            return;
        }
        int count = geoPoints.size();
        if (count <= 0) {
            return;
        }
        // Iterates backwards and skips nulls, so [A, null, B, C] is stored as [C, B, A]. The list
        // was already cleared, so null or empty input leaves the polygon with no points.
        for (int i = count - 1; i >= 0; i--) {
            GeoPoint p = geoPoints.get(i);
            if (p != null) {
                points.add(p);
            }
        }
    }

    public void applyOptions(PolygonOptions polygonOptions) {
        if (polygonOptions != null) {
            setFillColor(polygonOptions.getFillColor());
            setStrokeColor(polygonOptions.getStrokeColor());
            setStrokeWidth(polygonOptions.getStrokeWidth());
            setZIndex(polygonOptions.getZIndex());
            setVisible(polygonOptions.isVisible());
            List<LatLng> latLngs = polygonOptions.getPoints();
            // Null entries and failed conversions are dropped. A null or empty option list keeps
            // the previous points.
            setLatLngPoints(latLngs);
        }
    }

    private void setLatLngPoints(List<LatLng> latLngResources) {
        if (latLngResources != null) {
            int size = latLngResources.size();
            if (size > 0) {
                ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
                for (int i = 0; i < size; i++) {
                    LatLng nextPoint = latLngResources.get(i);
                    if (nextPoint != null) {
                        GeoPoint nextGeoPoint = MapUtils.toGeoPoint(nextPoint);
                        if (nextGeoPoint != null) {
                            geoPoints.add(nextGeoPoint);
                        }
                    }
                }
                setPoints(geoPoints);
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        if (!isVisible())
        {
            return;
        }
        // The rebuild happens lazily during drawing, at most once per markDirty.
        if (needsRebuild) {
            needsRebuild = false;
            update();
        }
        // This check also covers the state after update has run with fewer than three points.
        if (fillBuffer == null || outlineBuffer == null) {
            return;
        }
        gl.glPushMatrix();
        PointF pos = map.getProjection().toGLPoint(center);
        gl.glTranslatef(pos.x, pos.y, 0);
        // For example, if the polygon was built at scale 2 and is drawn at scale 4, the geometry
        // is enlarged 2x about the saved centre.
        float scaleDif = map.getMapParam().getCurrentScale() / mapScale;
        gl.glScalef(scaleDif, scaleDif, 1);
        drawFill(gl);
        drawOutline(gl);
        // Resets the colour to opaque white, so later textured draws are not tinted with the
        // polygon's colour.
        gl.glColor4f(1, 1, 1, 1);
        gl.glPopMatrix();
    }

    @Override
    public boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void update() {
        // Fewer than three points clears the screen points and the old buffers, so nothing is
        // drawn.
        if (screenPoints == null) {
            screenPoints = new ArrayList<PointF>();
        } else {
            screenPoints.clear();
        }
        int count = points.size();
        if (count >= 3) {
            // Vertices are stored relative to a copy of the current map centre. draw adds the
            // centre's GL position back through glTranslatef.
            center = new GeoPoint(map.getMapController().getCenter());
            PointF offset = map.getProjection().toGLPoint(center);
            mapScale = map.getMapController().getScale();
            // Walking the reversed list backwards restores the caller's order.
            for (int i = count - 1; i >= 0; i--) {
                GeoPoint point = points.get(i);
                if (point == null) {
                    continue;
                }
                PointF p = map.getProjection().toGLPoint(point);
                p.x -= offset.x;
                p.y -= offset.y;
                screenPoints.add(p);
            }
            float[] tempVertices = getScreenVertices();
            float[] newPolygons = triangulator.triangulate(tempVertices);
            if (fillBuffer != null) {
                fillBuffer.clear();
            }
            // The triangulator output is read as x,y pairs, so 12 floats give 6 vertices, which
            // make two triangles.
            fillVertexCount = newPolygons.length / 2; // x,y
            fillBuffer = BufferUtils.toFloatBuffer(newPolygons);
            outlineBuffer = BufferUtils.toFloatBuffer(tempVertices);
        } else {
            fillBuffer = null;
            outlineBuffer = null;
            fillVertexCount = 0;
        }
    }

    public void drawOutline(GL10 gl) {
        // Splits the ARGB stroke colour into its channels and converts each one through
        // MapUtils.toGLColor before setting the GL colour.
        float a = MapUtils.toGLColor(Color.alpha(strokeColor));
        float r = MapUtils.toGLColor(Color.red(strokeColor));
        float g = MapUtils.toGLColor(Color.green(strokeColor));
        float b = MapUtils.toGLColor(Color.blue(strokeColor));
        gl.glColor4f(r, g, b, a);
        gl.glLineWidth(strokeWidth);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, outlineBuffer);
        // Texturing is turned off so the line uses only the flat colour, and it is turned back on
        // afterwards.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // GL_LINE_LOOP joins the last vertex back to the first, so the outline needs no repeated
        // start point.
        gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, screenPoints.size());
        gl.glEnable(GL10.GL_TEXTURE_2D); // 恢复
    }

    private void drawFill(GL10 gl) {
        float a = MapUtils.toGLColor(Color.alpha(fillColor));
        float r = MapUtils.toGLColor(Color.red(fillColor));
        float g = MapUtils.toGLColor(Color.green(fillColor));
        float b = MapUtils.toGLColor(Color.blue(fillColor));
        gl.glColor4f(r, g, b, a);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fillBuffer);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // Draws fillVertexCount vertices as separate triangles, three vertices per triangle.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, fillVertexCount);
        gl.glEnable(GL10.GL_TEXTURE_2D); // 恢复
    }

    public float[] getScreenVertices() {
        // Two floats per point, x then y, so 4 points give 8 floats laid out x0, y0, x1, y1, and
        // so on.
        float[] drawList = new float[screenPoints.size() * (3 - 1)]; // x,y
        for (int i = 0; i < screenPoints.size(); i++) {
            drawList[i * 2 + 0] = screenPoints.get(i).x;
            drawList[i * 2 + 1] = screenPoints.get(i).y;
        }
        return drawList;
    }

    @Override
    public void markDirty() {
        super.markDirty();
        // This only sets the flag; update runs on the next draw while the polygon is visible.
        needsRebuild = true;
    }

    @Override
    public void release() {
        // After release, points is null, so later setPoints calls return at once.
        if (points != null) {
            points.clear();
            points = null;
        }
        if (screenPoints != null) {
            screenPoints.clear();
            screenPoints = null;
        }
        if (fillBuffer != null) {
            fillBuffer.clear();
            fillBuffer = null;
        }
        if (outlineBuffer != null) {
            outlineBuffer.clear();
            outlineBuffer = null;
        }
        map = null;
    }
}
