/*
 * Draws the map scale bar as a texture in the GL scene. Each draw picks a round distance from a
 * fixed table so the bar fits the view. It renders a line with end ticks and a label such as
 * "500m" or "5km" into a new bitmap, then uploads it through an IconStyle and places it near the
 * bottom of the view. setSize must be called before drawing: width limits the bar length and sets
 * its horizontal place, and height sets its vertical place. Stroke, text size, bar height and
 * margin scale with display density.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class ScaleBar {

    /**
     * Distances in metres, from largest to smallest; the zoom level minus one is the starting
     * index.
     */
    private final int[] scaleLevels = new int[]{20000000, 10000000,
            5000000, 1000000, 500000, 200000, 200000,
            100000, 50000, 20000, 10000, 5000, 2000,
            1000, 500, 200, 100, 50, 25, 10};

    private int width; // 比例尺宽
    private int height; // 比例尺高
    private int alignment = 0; // 比例尺整体对齐方式 0:左对齐 1:居中 2:右对齐
    private int mode = 0; // 为1时不绘制比例尺

    private String label = "";
    private int barLength = 0; // 比例尺的像素长度
    private float offsetRatio = 0.035f; // 比例尺的水平偏移比例（相对宽度）
    private float barHeight = 18f; // 比例尺条形图的高度
    private float density = 1.0f;
    private int bottomMargin = 25;

    private Paint linePaint;
    private TextPaint textPaint;
    private Paint fillPaint;
    private Rect textBounds;

    private Bitmap bitmap = null;
    private IconStyle texture = null;
    private Logo overlayInfoProvider = null;
    private MapView2 mapView;

    public ScaleBar(Context context, MapView2 mapView,
                    Logo overlayInfoProvider) {
        density = context.getResources().getDisplayMetrics().density;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(1 * density);
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(density * 12);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);

        textBounds = new Rect();
        this.mapView = mapView;
        barHeight *= density;
        this.overlayInfoProvider = overlayInfoProvider;
    }

    public void draw(GL10 gl, MapView2 mapView,
                     boolean isShowCopyright) {
        // Mode 1 hides the bar; nothing is drawn and the previous bitmap is kept.
        if (mode == 1 || barHeight == 0)
            return;

        // The bitmap is rebuilt on every frame, so the previous one is recycled first to free its
        // pixels.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = createScaleBitmap();

        // A failed bitmap allocation skips this frame.
        if (null == bitmap)
            return;

        if (texture == null) {
            texture = new IconStyle();
        }

        if (bitmap != null) {
            texture.setIcon(false, bitmap, BitmapScaler.getBitmapId(bitmap), 1);
            // Push and pop keep the translation local to this texture, so later drawing uses the
            // caller's matrix.
            gl.glPushMatrix();
            applyTransform(gl, mapView, isShowCopyright);
            texture.getTexture(gl, mapView, false).draw(gl);
            gl.glPopMatrix();
        }
    }

    private void applyTransform(GL10 gl, MapView2 mapView,
                                boolean isShowCopyright) {

        // 移动到屏幕底部
        float yDis = -height / 2.0f;
        float yOffsetDis = bottomMargin * density;
        if (overlayInfoProvider != null && isShowCopyright) {
            Rect rect = overlayInfoProvider
                    .getBounds();
            yOffsetDis += rect.bottom - rect.top;
        }
        yDis += yOffsetDis;
        float xDis = 0;
        float min = 0;
        if (alignment == 0) {
            // Left alignment: with a view width of 1080 and a 200-pixel bitmap, (-1080 + 200) / 2
            // = -440, which puts the bitmap's left edge at -540, half the width from the origin.
            // Then 0.035 * 1080 = 37.8 moves it inward, to -402.2.
            min = -width + bitmap.getWidth();
            min /= 2;
            xDis += offsetRatio * width;
        } else if (alignment == 2) {
            // Right alignment mirrors this: the bitmap moves toward +width/2, then back inward by
            // the same 3.5% of width.
            min = width - bitmap.getWidth();
            min /= 2;
            xDis -= offsetRatio * width;
        } else if (alignment == 1) {
            min = -bitmap.getWidth() + bitmap.getWidth();
            min /= 2;
        }
        xDis += min;
        gl.glTranslatef(xDis, yDis, -mapView.getZDis());
    }

    private void updateScale(int zoomLevel, int minWidth) {
        int[] screenLocation = new int[2];
        mapView.getLocationOnScreen(screenLocation);
        Projection2 proj = mapView.getProjection();
        GeoPoint midPoint = proj.fromScreenLocation(new ScreenPoint(
                screenLocation[0], screenLocation[1]));
        // Metres divided by metres per pixel, at the latitude of the projected point, gives the
        // bar length in pixels, e.g. 1000 m at 2.5 m/px is 400 px.
        int scaleLevel = scaleLevels[zoomLevel - 1];
        float length = (float) (scaleLevel / proj.metersPerPixel(midPoint
                .getLatitudeE6() / 1e6));
        // Steps to smaller distances while the bar is longer than half the width; the loop also
        // stops at the end of the table and keeps the last length computed.
        while (length > width / 2) {
            zoomLevel++;
            if (zoomLevel >= scaleLevels.length) {
                break;
            }
            scaleLevel = scaleLevels[zoomLevel - 1];
            length = (float) (scaleLevel / proj
                    .metersPerPixel(midPoint.getLatitudeE6() / 1e6));
        }
        // When the bar is shorter than minWidth, stepping one entry back in the table gives a
        // longer distance; the half-width limit is not checked again.
        if (length < minWidth && zoomLevel - 1 - 1 >= 0) {
            scaleLevel = scaleLevels[zoomLevel - 1 - 1];
            length = (float) (scaleLevel / proj
                    .metersPerPixel(midPoint.getLatitudeE6() / 1e6));
        }

        barLength = Math.round(length);

        String unit = "m";
        // Distances above 2000 m are shown in km using integer division, so 5000 becomes "5km"
        // while 2000 stays "2000m".
        if (scaleLevel > 2000) {
            scaleLevel /= 1000;
            unit = "km";
        }
        label = scaleLevel + unit;
    }

    private Bitmap createScaleBitmap() {
        // First pass, with no minimum width.
        updateScale(mapView.getMapParam().getZoomLevel(), 0);

        int scaleLength = barLength;
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        // If the label plus 5 pixels of padding is wider than the bar, the scale is worked out
        // again with that width as the minimum, which may step back to a longer distance. The new
        // label is then measured again.
        if (textBounds.width() + 5 > scaleLength) {
            updateScale(mapView.getMapParam().getZoomLevel(),
                    textBounds.width() + 5);
            scaleLength = barLength;
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
        }
        Bitmap bitmap = null;
        try {
            // The bitmap is exactly the bar length wide and the density-scaled bar height tall.
            bitmap = Bitmap.createBitmap(scaleLength,
                    Math.round(barHeight),
                    Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            // Throwable also covers OutOfMemoryError; logging it and returning null lets draw skip
            // the frame.
            Log.e("tencentmapsdk", "ScaleMarker createBitmap：" + e.toString());
            return null;
        }

        Canvas scaleCanvas = new Canvas(bitmap);
        bitmap.eraseColor(Color.TRANSPARENT);
        scaleCanvas.drawPaint(fillPaint);

        // The baseline sits 2 dp above the bitmap's bottom, and ticks at both ends rise to 5 dp
        // above it.
        scaleCanvas.drawLine(0, barHeight - 2 * density, scaleLength, barHeight - 2 * density, linePaint); // 底线
        scaleCanvas.drawLine(0, barHeight - 2 * density, 0, barHeight - 5
                * density, linePaint); // 左1
        scaleCanvas.drawLine(scaleLength, barHeight - 2 * density, scaleLength, barHeight - 5
                * density, linePaint); // 右2

        // The layout width is 1.2 times the measured text width, leaving slack beyond the measured
        // width when the label is laid out.
        @SuppressWarnings("deprecation")
        StaticLayout layout = new StaticLayout(label, textPaint, (int) Math.round(textBounds.width() * 1.2), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        scaleCanvas.save();
        // Centres the text over the bar using integer division, e.g. a 120-pixel bar and 40-pixel
        // text give an offset of 40.
        scaleCanvas.translate(((scaleLength - textBounds.width()) / 2), 0);
        layout.draw(scaleCanvas);
        scaleCanvas.restore();

        return bitmap;
    }

    /**
     * 比例尺的大小
     *
     * @param width
     * @param height
     */
    public void setSize(int width, int height) {
        // Width limits the bar to at most half of it and sets horizontal placement; height sets
        // vertical placement.
        this.width = width;
        this.height = height;
    }

    /**
     * 比例尺整体对齐方式 0:左对齐 1:居中 2:右对齐
     *
     * @param alignment
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void release() {
        mapView = null;
        // The isRecycled check avoids recycling a bitmap that is already freed.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
