/*
 * Builds native polylines from a LineSpec. createLine converts the spec's points through
 * PointConverter into separate x and y integer arrays and serializes its index and color arrays
 * into JNI.LineSegment records. It passes both to the engine's createLine and returns the
 * resulting line handle. A unit-circle vertex buffer is also built once for the class.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Point;

import com.tencent.map.lib.gl.JNI;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PolylineRenderer {
    private com.tencent.map.lib.gl.RenderHelper bufferHelper;
    private GL10 gl;
    private MapContext engine;
    /**
     * Shared by all instances: 62 vertices of a radius-1 circle, the center followed by 61 rim
     * points, stored as 124 floats.
     */
    private static FloatBuffer circleVertices;

    static {
        int i = 0;

        float[] vtx = new float[124];
        float vtx_center_x = 0.0f;
        float vtx_center_y = 0.0f;
        vtx[0] = vtx_center_x;
        vtx[1] = vtx_center_y;

        float r = 1.0f;
        // Rim points step 6 degrees from 0 through 360, so the 61st point repeats the first and
        // closes the ring.
        for (i = 1; i <= 61; i++) {
            int vtx_idx = i * 2;
            int point_idx = i - 1;

            vtx[vtx_idx] = vtx_center_x + (float) Math.cos(point_idx * (2 * Math.PI / 60)) * r;
            vtx[vtx_idx + 1] = vtx_center_y + (float) Math.sin(point_idx * (2 * Math.PI / 60)) * r;
        }

        circleVertices = com.tencent.map.lib.gl.BufferUtils.toFloatBuffer(vtx);
    }

    PolylineRenderer(MapContext engine, com.tencent.map.lib.gl.RenderHelper bufferHelper) {
        this.engine = engine;
        this.bufferHelper = bufferHelper;
    }

    void setGl(GL10 gl) {
        this.gl = gl;
    }

    public long createLine(LineSpec lineSpec) {
        ArrayList<GeoPoint> geoVtxBuffer = lineSpec.getPoints();
        int ps_buffler_size = geoVtxBuffer.size();

        int[] ps = lineSpec.getPointIndexes();
        int[] qs = lineSpec.getPointColors();
        // The segment count is the shorter of the index and color arrays. Both must be non-empty,
        // or the lookup at index -1 below throws.
        int lineseg_size = Math.min(ps.length, qs.length);
        int lineseg_size_sub = lineseg_size - 1;

        int[] x_screen_vtx_buffer = new int[ps_buffler_size];
        int[] y_screen_vtx_buffer = new int[ps_buffler_size];
        byte[][] lineseg_buffer = new byte[lineseg_size][];

        JNI.LineSegment lineSeg;

        int idx;

        // Segment i runs from ps[i] to ps[i+1] with color qs[i]. For example, 10 points, ps
        // {0,4,7} and three colors give segments 0-4, 4-7 and 7-9, where the last is built after
        // the loop.
        for (idx = 0; idx < lineseg_size_sub; ++idx) {
            lineSeg = new JNI.LineSegment();
            lineSeg.startIndex = ps[idx];
            lineSeg.endIndex = ps[idx + 1];
            lineSeg.color = qs[idx];
            lineSeg.type = 0;
            lineSeg.texture = "";

            byte[] info = lineSeg.toBytes();

            lineseg_buffer[idx] = info;
        }

        // the last segment runs to the final point
        lineSeg = new JNI.LineSegment();
        lineSeg.startIndex = ps[lineseg_size_sub];
        lineSeg.endIndex = ps_buffler_size - 1;
        lineSeg.color = qs[lineseg_size_sub];
        lineSeg.type = 0;
        lineSeg.texture = "";

        byte[] info = lineSeg.toBytes();

        lineseg_buffer[lineseg_size_sub] = info;

        for (idx = 0; idx < ps_buffler_size; ++idx) {
            Point screenPoint = PointConverter.toPoint(geoVtxBuffer.get(idx));
            x_screen_vtx_buffer[idx] = screenPoint.x;
            y_screen_vtx_buffer[idx] = screenPoint.y;
        }

        long l = engine.getEngine().createLine(x_screen_vtx_buffer, y_screen_vtx_buffer, ps_buffler_size, lineseg_buffer, lineseg_size, lineSpec.getWidth(), lineSpec.getLineStyle());

        return l;
    }
}
