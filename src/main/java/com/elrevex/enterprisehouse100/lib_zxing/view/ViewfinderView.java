/*
 * Draws the overlay on top of a camera preview: a dimmed mask outside the framing rectangle from
 * CameraManager, four corner brackets, a scan-light bitmap sliding down the frame, and dots for
 * candidate points. The constructor reads styled attributes and writes the frame width, height and
 * optional top offset into CameraManager's static fields. Points arrive through
 * addPossibleResultPoint and are taken by onDraw, which swaps the collection each frame. While no
 * result bitmap is set, onDraw reposts itself every 100 ms over the frame area, which drives the
 * animation.
 */
package com.elrevex.enterprisehouse100.lib_zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.lib_zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 扫描框：覆盖在相机预览之上，绘制框外阴影、四个边角、扫码光和可能的特征点。
 */
public final class ViewfinderView extends View {

    /**
     * One Paint serves every draw call, so each step sets its own color, alpha or style before
     * drawing.
     */
    private final Paint paint;
    private final int maskColor;
    private final int resultColor;
    private final int possibleResultColor;
    /**
     * When non-null, onDraw tints the mask with resultColor and draws this bitmap in the frame
     * instead of the corners, light and points, and posts no further redraws.
     */
    private Bitmap resultBitmap;
    private Collection<ResultPoint> possibleResultPoints;
    /**
     * The batch drawn as new in the previous frame, redrawn smaller and at half alpha one frame
     * later; null after a frame that finds no new points.
     */
    private Collection<ResultPoint> lastPossibleResultPoints;
    /**
     * 四个边角对应的长度
     */
    private int cornerLength;
    /**
     * 四个边角对应的宽度
     */
    private int cornerThickness;
    /**
     * 扫描线的高度（px）
     */
    private static final int SCAN_LINE_HEIGHT = 30;
    /**
     * 四个边角的颜色
     */
    private int cornerColor;
    /**
     * 扫码线当前的y坐标
     */
    private int scanLineTop;
    /**
     * 扫码线每次移动的距离
     */
    private int scanLineSpeed;
    /**
     * 扫码光
     */
    Bitmap scanLightBitmap;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = this.getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        possibleResultColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new HashSet<>(5);
        // 加载扫码光的bitmap
        this.scanLightBitmap = BitmapFactory.decodeResource(resources, R.drawable.scan_light);

        parseAttributes(context, attrs);
        paint = new Paint();
    }

    // 读取自定义属性
    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.innerrect);
        // 获取扫描框上边距（单位：dp---转化为像素，存入CameraManager.frameTopOffset）
        int topOffset = typedArray.getInt(4, -1);
        if (topOffset != -1) {
            CameraManager.frameTopOffset = dipToPx(context, topOffset);
        }
        // 扫描框的宽和高（单位：dp），默认210dp
        CameraManager.frameWidth = dipToPx(context, typedArray.getInt(7, 210));
        CameraManager.frameHeight = dipToPx(context, typedArray.getInt(3, 210));
        // 获取边角颜色
        cornerColor = typedArray.getColor(0, Color.parseColor("#FFFFFF"));
        // 获取边角的长度和宽度
        cornerLength = typedArray.getInt(1, 60);
        cornerThickness = typedArray.getInt(2, 10);
        // 获取扫码线的图片资源
        Drawable scanLight = typedArray.getDrawable(5);
        if (scanLight != null) {
        }
        // getResourceId falls back to the scan_light drawable when the attribute is unset, and
        // this decode replaces the bitmap loaded in the constructor.
        scanLightBitmap = BitmapFactory.decodeResource(getResources(),
                typedArray.getResourceId(5, R.drawable.scan_light));// 未定义获取默认值
        // 获取扫码线移动速度
        scanLineSpeed = typedArray.getInt(6, 10);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no rect nothing is painted and no redraw is posted, so drawing resumes only on
        // another invalidate.
        Rect rect = CameraManager.get().getFramingRect();// 扫描框的矩形对象
        if (rect == null) {// 这里判断是空是避免上面获取不到数据
            return;
        }
        // 获取画布的宽和高
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // 设置画笔的颜色：框外阴影的颜色
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // 画遮掩阴影区
        canvas.drawRect(0, 0, width, rect.top, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
        canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
        canvas.drawRect(0, rect.bottom + 1, width, height, paint);
        // 有结果图时直接显示结果图
        if (resultBitmap != null) {// 在扫描到结果后显示的部分
            paint.setAlpha(255);
            canvas.drawBitmap(resultBitmap, rect.left, rect.top, paint);
        } else {
            // 上述条件不满足：即resultBitmap == null，则进行画边角
            drawCornerRects(canvas, rect);
            // 绘制扫码线
            drawLaserScanner(canvas, rect);
            // 绘制特征点
            Collection<ResultPoint> currentPossible = this.possibleResultPoints;
            Collection<ResultPoint> currentLast = this.lastPossibleResultPoints;
            // Both collections were read before this swap, so with no new points the previous
            // batch is still drawn faded this frame and then forgotten.
            if (currentPossible.isEmpty()) {
                this.lastPossibleResultPoints = null;
            } else {
                this.possibleResultPoints = new HashSet<>(5);
                this.lastPossibleResultPoints = currentPossible;
                this.paint.setAlpha(255);// 画笔透明度
                this.paint.setColor(this.possibleResultColor);// 特征点的颜色
                Iterator<ResultPoint> radius = currentPossible.iterator();
                while (radius.hasNext()) {
                    ResultPoint currentLastIterator = radius.next();
                    // Coordinates are offset by the frame's top-left corner, so points are taken
                    // as relative to the framing rectangle.
                    canvas.drawCircle((float) rect.left + currentLastIterator.getX(), (float) rect.top + currentLastIterator.getY(), 6.0F, this.paint);
                }
            }
            if (currentLast != null) {
                Iterator<ResultPoint> radius1 = currentLast.iterator();
                this.paint.setAlpha(127);
                this.paint.setColor(this.possibleResultColor);
                while (radius1.hasNext()) {
                    ResultPoint currentLastIterator = radius1.next();
                    canvas.drawCircle((float) rect.left + currentLastIterator.getX(), (float) rect.top + currentLastIterator.getY(), 3.0F, this.paint);
                }
            }
            // Request another update at the animation interval, but only
            // repaint the framing rect, not the entire viewfinder mask.
            this.postInvalidateDelayed(100L, rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * 绘制扫码线
     */
    private void drawLaserScanner(Canvas canvas, Rect frame) {
        // Zero means the line has not started, so the first draw places it at the frame top.
        if (scanLineTop == 0) {
            scanLineTop = frame.top;// 扫码线起始的y值
        }
        // The line wraps once its 30 px band would pass the frame bottom; e.g. top 200, bottom
        // 600, speed 10: the first draw gives 210, it steps by 10 to 570, then the next draw
        // resets to 200.
        if (scanLineTop >= frame.bottom - SCAN_LINE_HEIGHT) {
            scanLineTop = frame.top;
        } else {
            scanLineTop += scanLineSpeed;// 扫码线持续移动
        }
        // 扫描线所在的矩形
        // left表示左上角x轴的坐标，top 表示左上角y轴的坐标，right表示右下角x轴的坐标，bottom表示右下角y轴的坐标。
        Rect scanRect = new Rect(frame.left, scanLineTop, frame.right,
                scanLineTop + SCAN_LINE_HEIGHT);
        // 画出扫描线范围(src nullable)：为null不截取则画全部的bitmap，否则截取src画到dst： src为原bitmap上截取的矩形，dst为view上绘制的矩形
        canvas.drawBitmap(scanLightBitmap, null, scanRect, paint);// 画扫码光(扫码线)
    }

    /*** 绘制四个角 */
    private void drawCornerRects(Canvas canvas, Rect rect) {
        // 角的颜色
        paint.setColor(cornerColor);
        // Each corner is two filled rectangles, one cornerThickness wide and cornerLength tall and
        // one the other way round; with the defaults 10×60 and 60×10 px.
        paint.setStyle(Paint.Style.FILL);
        // 画左上角的直角
        canvas.drawRect(rect.left, rect.top, rect.left + cornerThickness, rect.top + cornerLength, paint);
        canvas.drawRect(rect.left, rect.top, rect.left + cornerLength, rect.top + cornerThickness, paint);
        // 画右上角的直角
        canvas.drawRect(rect.right - cornerThickness, rect.top, rect.right, rect.top + cornerLength, paint);
        canvas.drawRect(rect.right - cornerLength, rect.top, rect.right, rect.top + cornerThickness, paint);
        // 画左下角的直角
        canvas.drawRect(rect.left, rect.bottom - cornerLength, rect.left + cornerThickness, rect.bottom, paint);
        canvas.drawRect(rect.left, rect.bottom - cornerThickness, rect.left + cornerLength, rect.bottom, paint);
        // 右下角
        canvas.drawRect(rect.right - cornerThickness, rect.bottom - cornerLength, rect.right, rect.bottom, paint);
        canvas.drawRect(rect.right - cornerLength, rect.bottom - cornerThickness, rect.right, rect.bottom, paint);
    }

    public void clearResultBitmap() {
        resultBitmap = null;
        // The full redraw restarts the scan animation, since onDraw reposts only while
        // resultBitmap is null.
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

    /**
     * dp、dip与px转换
     */
    public static int dipToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 25 dp at density 1.5
        // gives 37.5 + 0.5 = 38 px.
        return (int) (value * scale + 0.5f);
    }

}
