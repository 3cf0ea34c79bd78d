// Stand-in for the Tencent map engine's JNI bridge. The native map library is not part of this
// build, so there is no engine to start: nativeInitEngine reports failure (status -1, handle 0)
// and MapEngine stays in its "no engine" state; the other calls answer with empty results.
package com.tencent.map.lib.gl;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class JNI {
    /** Status nativeInitEngine reports when the native library is missing. */
    public static final int ERROR_NO_NATIVE_LIBRARY = -1;

    public long nativeInitEngine(String key, String packageName, String dataPath, int dpi, int tileSize,
                                 int[] status) {
        status[0] = ERROR_NO_NATIVE_LIBRARY;
        return 0;
    }

    public void initCallback(Object params, MapRenderer.EngineCallback callback, long handle) {
    }

    public void nativeDestroyEngine(long handle) {
    }

    /**
     * Fixed false with nothing drawn, where the real bridge has the native engine draw a frame;
     * the three checks below answer false the same way.
     */
    public boolean nativeDrawFrame(long handle) {
        return false;
    }

    public boolean nativeDrawAnnotation(long handle) {
        return false;
    }

    public boolean nativeNeedRedraw(long handle) {
        return false;
    }

    public boolean nativePrepareData(long handle) {
        return false;
    }

    /**
     * Fixed empty bytes here, and a fixed null from nativeOnTap, where the real bridge asks the
     * native engine; TapResult.fromBytes throws on either.
     */
    public byte[] getCityName(long handle, int x, int y) {
        return new byte[0];
    }

    public byte[] nativeOnTap(long handle, float x, float y) {
        return null;
    }

    /**
     * nativeSetViewport answers a fixed 0, the traffic refresh -1 and the lacked-block fetch null,
     * none of them from an engine.
     */
    public float nativeSetViewport(long handle, int left, int top, int width, int height) {
        return 0;
    }

    public int nativeRefreshTrafficData(long handle, byte[] data, int extend, boolean using, boolean toEngine) {
        return -1;
    }

    public int[] nativeFetchLackedTrafficBlocks(long handle) {
        return null;
    }

    /**
     * Always handle 0, and every static line call below does nothing, the three boolean ones
     * answering false.
     */
    public long nativeCreateLine(long handle, int[] xs, int[] ys, int pointCount, byte[][] segments,
                                 int segmentCount, float width, int style) {
        return 0;
    }

    public void nativeCheckTrafficBlockCache(long handle, int level, int x1, int y1, int x2, int y2) {
    }

    public void nativeClearDownloadURLCache(long handle) {
    }

    public void nativeDrawPillarWith2DStyle(long handle, boolean flat) {
    }

    public void nativeFromScreenLocation(long handle, byte[] param, float x, float y, double[] out) {
    }

    public void nativeToScreenLocation(long handle, byte[] param, double lat, double lon, float[] out) {
    }

    public void nativeHideStreetRoad(long handle) {
    }

    public void nativeShowStreetRoad(long handle) {
    }

    public void nativeHideTraffic(long handle) {
    }

    public void nativeShowTraffic(long handle) {
    }

    public void nativeResetTextureCache(long handle) {
    }

    public void nativeResetTextureCacheButNoGLDelete(long handle) {
    }

    public void nativeSetGlVersion(long handle, int version, boolean smallTextures) {
    }

    public void nativeSetMapParam(long handle, byte[] param) {
    }

    public void nativeSetTextureCacheSize(long handle, long size, long sizeWithoutText) {
    }

    public void nativeSetTrafficColor(long handle, int slow, int jammed, int free) {
    }

    public void nativeWriteMapDataBlock(long handle, String url, byte[] data) {
    }

    public static boolean nativeSetDrawCap(long line, boolean cap) {
        return false;
    }

    public static boolean nativeSetDrawTexture(long line, int type, String texture, int option) {
        return false;
    }

    public static boolean nativeSetLineAlpha(long line, float alpha) {
        return false;
    }

    public static void nativeCreateArrow(long line, int segment, int offset) {
    }

    public static void nativeDeleteLine(long line) {
    }

    public static void nativeDrawArrow(long line) {
    }

    public static void nativeDrawLine(long line) {
    }

    public static void nativeLineInsertPoint(long line, int x, int y, int index) {
    }

    public static void nativeSetDottedLineTexture(long line, String texture) {
    }

    public static void nativeSetLibState(long line, int state) {
    }

    public static void nativeSetLineDrawArrow(long line, boolean arrow) {
    }

    public static void nativeSetLineSelected(long line, boolean selected) {
    }

    /** One coloured run of a line, packed for the native side. */
    public static class LineSegment {
        public int startIndex;
        public int endIndex;
        public int color;
        public int type;
        public String texture;

        /** Four ints, then the texture name's UTF-8 bytes. */
        public byte[] toBytes() {
            byte[] name = texture == null ? new byte[0] : texture.getBytes(StandardCharsets.UTF_8);
            return ByteBuffer.allocate(16 + name.length).putInt(startIndex).putInt(endIndex).putInt(color)
                    .putInt(type).put(name).array();
        }
    }

    /** What the native side reports for a tap, as the raw bytes it sent. */
    public static class TapResult {
        public final byte[] data;

        private TapResult(byte[] data) {
            this.data = data;
        }

        public static TapResult fromBytes(byte[] data) throws Exception {
            if (data == null || data.length == 0) {
                throw new Exception("empty tap result");
            }
            return new TapResult(data);
        }
    }

    /** A block of traffic data the engine lacks, in tile coordinates. */
    public static class TrafficBlock {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int level;
        public int version;
    }
}
