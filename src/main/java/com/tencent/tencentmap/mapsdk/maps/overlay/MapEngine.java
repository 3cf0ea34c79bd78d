/*
 * Wraps one native map engine, reached through engineHandle, and exposes its drawing, traffic,
 * coordinate conversion, line and texture operations to Java. A caller constructs it, which loads
 * the native library and creates a DrawScheduler. It then calls initEngine to obtain the handle
 * and attachScheduler so that onFrame runs on scheduler frames. onFrame asks the DrawCallback for
 * a render when the engine reports one is needed. Most native calls first check for a nonzero
 * handle and otherwise return false, 0, -1, null or an empty value. destroyEngine frees the handle
 * and zeroes it.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.PointF;

import com.tencent.map.lib.gl.JNI;

import java.io.UnsupportedEncodingException;

import javax.microedition.khronos.opengles.GL10;

public class MapEngine implements com.tencent.map.lib.gl.MapRenderer.EngineCallback, DrawScheduler.FrameListener, MapDataListener {

    private DrawCallback drawCallback;
    private DrawScheduler scheduler;
    /**
     * Zero means there is no native engine, either before a successful initEngine or after
     * destroyEngine; the guards throughout compare against it.
     */
    private long engineHandle = 0;
    private JNI nativeEngine = new JNI();
    private OverlayManager overlayManager = new OverlayManager();
    private MapDataListener dataListener;

    public MapEngine(Context context) {
        // Registers this object as the overlay manager's store; destroyEngine clears it again with
        // null.
        overlayManager.setStore(this);

        if (scheduler != null) {
            return;
        }
        scheduler = new DrawScheduler();
        // The library is loaded in the constructor, ahead of any initEngine call into JNI.
        NativeLoader.loadLibrary(context, "tencentmapsdk");
    }

    public void setDrawCallback(DrawCallback cb) {
        this.drawCallback = cb;
    }

    public void addOverlay(Overlay overlay) {
        overlayManager.setLoader(overlay);
    }

    public void attachScheduler() {
        // Registers onFrame with the scheduler; detachScheduler removes the same listener.
        scheduler.addFrameListener(this);
    }

    public void detachScheduler() {
        scheduler.removeFrameListener(this);
    }

    public void destroyEngine() {

        // The overlay manager is shut down and unlinked before the native engine is freed. The
        // handle is then zeroed, so a second destroyEngine call and the guarded methods do
        // nothing.
        overlayManager.shutdown();
        overlayManager.setStore(null);

        if (engineHandle != 0) {
            nativeEngine.nativeDestroyEngine(engineHandle);
            engineHandle = 0;
        }
    }

    public boolean initEngine(Context context, EngineParams params, String key, String packageName, String dataPath) {

        boolean ret = false;

        // Single-element out-parameter: the native init writes its status code here, and 0 means
        // success.
        int[] nativeRet = new int[1];
        engineHandle = nativeEngine.nativeInitEngine(key, packageName, dataPath,
                DeviceInfo.getDpi(context), 256, nativeRet);
        if (nativeRet[0] != 0) {
            // 加载引擎失败
            Logger.log("init engine fail:" + nativeRet[0]);
            // On a nonzero status the returned handle is discarded, so the engine stays
            // uninitialized and initEngine returns false.
            engineHandle = 0;
        }else{
            ret = true;
            // Callback registration, render mode and traffic colors are applied only after a
            // successful init, and initCallback receives the new handle.
            nativeEngine.initCallback(params, this, engineHandle);
            MapConfig.setRenderMode(2);
            // 设置路况配色
            nativeEngine.nativeSetTrafficColor(engineHandle, 0xff1e1edc, 0xff11c7ff, 0xff56cc6f);
        }
        return ret;
    }

    public void applyGlVersion(Context context, GL10 gl) {
        if (engineHandle != 0) {
            int opengLESVersion = DeviceInfo.getGlVersion(context);

            // Reads the GL extension string and passes the engine the GL version from DeviceInfo
            // plus whether GL_APPLE_texture_2D_limited_npot is listed.
            String s = gl.glGetString(GL10.GL_EXTENSIONS);
            boolean isSupportSmallMapTexture = s.contains("GL_APPLE_texture_2D_limited_npot");
            nativeEngine.nativeSetGlVersion(engineHandle, opengLESVersion, isSupportSmallMapTexture);
        }
    }

    public void clearTextureCache() {
        if (engineHandle != 0) {
            // clearTextureCacheKeepGl below calls the ButNoGLDelete variant of this same native
            // reset.
            nativeEngine.nativeResetTextureCache(engineHandle);
        }
    }

    public void clearTextureCacheKeepGl() {
        if (engineHandle != 0) {
            nativeEngine.nativeResetTextureCacheButNoGLDelete(engineHandle);
        }
    }

    public float setViewport(int w, int h) {
        if (engineHandle == 0) return 0;
        // The texture cache is resized from the new dimensions before the viewport is set; with no
        // engine, neither happens and 0 is returned.
        updateTextureCacheSize(w, h);
        return nativeEngine.nativeSetViewport(engineHandle, 0, 0, w, h);
    }

    private void updateTextureCacheSize(int w, int h) {
        if (engineHandle != 0) {
            // cacheSize is w*h*80. For example, 1080x1920 gives 165,888,000, logged as 158 after
            // two integer divisions by 1024. The without-text size is one fifth of that,
            // 33,177,600, logged as 31.
            long cacheSize = w * h * 5 * 16;
            long cacheSizeWithoutText = cacheSize / 5;
            Logger.log("setTextureCacheSizeByScreen:" + cacheSize / 1024 / 1024 + "," + cacheSizeWithoutText / 1024 / 1024);
            nativeEngine.nativeSetTextureCacheSize(engineHandle, cacheSize, cacheSizeWithoutText);
        }
    }

    public boolean drawFrame(byte[] data) {
        if (engineHandle == 0) return false;
        // Map parameters from data are pushed before the draw call, so the frame is drawn with
        // them.
        nativeEngine.nativeSetMapParam(engineHandle, data);
        return nativeEngine.nativeDrawFrame(engineHandle);
    }

    public boolean drawAnnotation() {
        if (engineHandle == 0) return false;
        return nativeEngine.nativeDrawAnnotation(engineHandle);
    }

    public int refreshTrafficData(byte[] data, int extend, boolean using, boolean need_res_to_engine) {
        if (engineHandle == 0) return -1;
        return nativeEngine.nativeRefreshTrafficData(engineHandle, data, extend, using, need_res_to_engine);
    }

    public void checkTrafficBlockCache(int level, int x1, int y1, int x2, int y2) {
        if (engineHandle != 0) {
            nativeEngine.nativeCheckTrafficBlockCache(engineHandle, level, x1, y1, x2, y2);
        }
    }

    public JNI.TrafficBlock[] fetchLackedTrafficBlocks() {
        if (engineHandle != 0) {
            int[] data = nativeEngine.nativeFetchLackedTrafficBlocks(engineHandle);
            // null rather than an empty array is returned when there is no engine or nothing to
            // report.
            if (data == null || data.length == 0) return null;
            // the native side packs six ints per block
            JNI.TrafficBlock[] blocks = new JNI.TrafficBlock[data.length / 6];
            // Integer division drops leftover ints that do not fill a group of six; for example,
            // 14 ints yield 2 blocks.
            for (int i = 0; i < data.length / 6; ++i) {
                blocks[i] = new JNI.TrafficBlock();
                blocks[i].left = data[i * 6];
                blocks[i].top = data[i * 6 + 1];
                blocks[i].right = data[i * 6 + 2];
                blocks[i].bottom = data[i * 6 + 3];
                blocks[i].level = data[i * 6 + 4];
                blocks[i].version = data[i * 6 + 5];
            }
            return blocks;
        }
        return null;
    }

    public GeoPoint fromScreenLocation(byte[] data, float x, float y) {
        if (engineHandle == 0) return new GeoPoint();
        double[] pos = new double[2];
        nativeEngine.nativeFromScreenLocation(engineHandle, data, x, y, pos);
        // Degrees are scaled by 1e6 and truncated toward zero, so 12.5 becomes 12500000. pos[0] is
        // read as latitude and pos[1] as longitude, and they are passed to GeoPoint in the order
        // (lon, lat).
        int lat = (int) (pos[0] * 1e6);
        int lon = (int) (pos[1] * 1e6);
        return new GeoPoint(lon, lat);
    }

    public PointF toScreenLocation(byte[] data, double lat, double lon) {
        // Without an engine the result is a default PointF at (0, 0).
        if (engineHandle == 0) return new PointF();
        float[] pos = new float[2];
        nativeEngine.nativeToScreenLocation(engineHandle, data, lat, lon, pos);
        return new PointF(pos[0], pos[1]);
    }

    public void showStreetRoad() {
        if (engineHandle != 0) {
            nativeEngine.nativeShowStreetRoad(engineHandle);
        }
    }

    public void hideStreetRoad() {
        if (engineHandle != 0) {
            nativeEngine.nativeHideStreetRoad(engineHandle);
        }
    }

    public void showTraffic() {
        if (engineHandle != 0) {
            nativeEngine.nativeShowTraffic(engineHandle);
        }
    }

    public void hideTraffic() {
        if (engineHandle != 0) {
            nativeEngine.nativeHideTraffic(engineHandle);
        }
    }

    public String getCityName(int x, int y) {
        if (engineHandle == 0) return "";
        byte[] cityName = nativeEngine.getCityName(engineHandle, x, y);
        try {
            // Bytes are decoded as GBK and trimmed; if that charset is unavailable, the empty
            // string is returned.
            return new String(cityName, "GBK").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public long createLine(int[] x_screen_vtx_buffer, int[] y_screen_vtx_buffer, int ps_buffler_size, byte[][] lineseg_buffer, int lineseg_size, float w, int factor) {
        if (engineHandle == 0) return 0;
        // The returned long is the line handle that drawLine, lineInsertPoint, setLineDrawArrow,
        // setLineSelected and deleteLine take; it is 0 when there is no engine.
        return nativeEngine.nativeCreateLine(engineHandle, x_screen_vtx_buffer, y_screen_vtx_buffer, ps_buffler_size, lineseg_buffer, lineseg_size, w, factor);
    }

    public void drawLine(long l) {
        // The line methods check the line handle rather than engineHandle, so a 0 from createLine
        // turns them into no-ops.
        if (0 != l) {
            JNI.nativeDrawLine(l);
        }
    }

    public void lineInsertPoint(long l, int n1, int n2, int n3) {
        if (0 != l) {
            JNI.nativeLineInsertPoint(l, n1, n2, n3);
        }
    }

    public void setLineDrawArrow(long l, boolean flag) {
        if (0 != l) {
            JNI.nativeSetLineDrawArrow(l, flag);
        }
    }

    public void setLineSelected(long l, boolean flag) {
        if (0 != l) {
            JNI.nativeSetLineSelected(l, flag);
        }
    }

    public void deleteLine(long l) {
        if (0 != l) {
            JNI.nativeDeleteLine(l);
        }
    }

    public JNI.TapResult onTap(float x, float y) {
        if (engineHandle == 0) return null;
        JNI.TapResult tapResponse = null;
        // Returns null when there is no engine, when the native tap yields no bytes, or when
        // parsing those bytes throws; parse exceptions are swallowed.
        byte[] data = nativeEngine.nativeOnTap(engineHandle, x, y);
        if (data != null) {
            try {
                tapResponse = JNI.TapResult.fromBytes(data);
            } catch (Exception e) {
            }
        }
        return tapResponse;
    }

    public boolean prepareData() {
        if (engineHandle == 0) return false;
        return nativeEngine.nativePrepareData(engineHandle);
    }

    public boolean needRedraw() {
        if (engineHandle == 0) return false;
        return nativeEngine.nativeNeedRedraw(engineHandle);
    }

    public void drawPillarWith2DStyle(boolean viewTiltOver45) {
        if (0 != engineHandle) {
            nativeEngine.nativeDrawPillarWith2DStyle(engineHandle, viewTiltOver45);
        }
    }

    @Override
    public void onFrame() {
        // prepareData runs on each frame even when nothing is redrawn. A render is requested only
        // if a DrawCallback is set and the engine reports needRedraw.
        prepareData();
        boolean needRedraw = needRedraw();
        if (drawCallback != null && needRedraw) {
            drawCallback.requestRender();
        }
    }

    public void clearDownloadUrlCache() {
        if (engineHandle != 0) {
            nativeEngine.nativeClearDownloadURLCache(engineHandle);
        }
    }

    @Override
    public void save(String url, byte[] data) {
        // Writes the block into the native engine without a handle check, then forwards the call
        // to dataListener when one is set.
        nativeEngine.nativeWriteMapDataBlock(engineHandle, url, data);
        if (dataListener != null) {
            dataListener.save(url, data);
        }
    }

    @Override
    public void remove(String url) {
        // Uses the same native write as save, with null in place of the data.
        nativeEngine.nativeWriteMapDataBlock(engineHandle, url, null);

        if (dataListener != null) {
            dataListener.remove(url);
        }
    }

	@Override
    public void removeOverlayData(String id) {
		if (overlayManager != null) {
			overlayManager.load(id);
		}
	}

    public boolean setDrawTexture(long l, int n1, String s, int n2) {
        // These texture, state, cap, alpha, arrow and dotted-line setters check engineHandle but
        // act on the handle passed in as their first argument.
        if (engineHandle == 0) return false;
        return JNI.nativeSetDrawTexture(l, n1, s, n2);
    }

    public void setLibState(long l1, int n1) {
        if (engineHandle != 0) {
            JNI.nativeSetLibState(l1, n1);
        }
    }

    public boolean setDrawCap(long l, boolean flag) {
        if (engineHandle == 0) return false;
        return JNI.nativeSetDrawCap(l, flag);
    }

    public boolean setLineAlpha(long l, float alpha) {
        if (engineHandle == 0) return false;
        return JNI.nativeSetLineAlpha(l, alpha);
    }

    public void createArrow(long l, int n1, int n2) {
        if (engineHandle != 0) {
            JNI.nativeCreateArrow(l, n1, n2);
        }
    }

    public void drawArrow(long l) {
        if (engineHandle != 0) {
            JNI.nativeDrawArrow(l);
        }
    }

    public void setDottedLineTexture(long l, String texture_filename) {
        if (engineHandle != 0) {
            JNI.nativeSetDottedLineTexture(l, texture_filename);
        }
    }
}
