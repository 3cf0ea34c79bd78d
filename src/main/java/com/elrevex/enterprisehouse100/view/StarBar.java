/*
 * Draws a row of star images and fills them up to a fractional score. init reads the size, count,
 * spacing and two drawables from XML attributes. The fill drawable is rendered into a starSize
 * square bitmap, which becomes the paint's shader. onDraw paints every empty star, then fills
 * rectangles left to right with that shader, cutting the last one to the score's fraction.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elrevex.enterprisehouse100.R;

/**
 * 星评控件
 */
public class StarBar extends View {

    private int starSize;
    private int starSpacing = 0;
    private int starCount = 5;
    private float starMark = 0;
    private boolean integerMark = false;
    private Drawable starDrawable;
    private Bitmap starBitmap;
    private Paint starPaint;

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * 读取自定义属性并初始化画笔
     */
    private void init(Context context, AttributeSet set) {
        setClickable(true);
        TypedArray attrsArray = context.obtainStyledAttributes(set, R.styleable.StarBar);
        // Attribute indices are 0 count, 1 spacing, 2 background star, 3 filled star and 4 size;
        // starSize must be read before drawableToBitmap, which sizes the bitmap from it.
        starSpacing = (int) attrsArray.getDimension(1, 0);
        starSize = (int) attrsArray.getDimension(4, 20f);
        starCount=attrsArray.getInteger(0, 5);
        starDrawable = attrsArray.getDrawable(2);
        starBitmap = drawableToBitmap(attrsArray.getDrawable(3));
        attrsArray.recycle();
        starPaint = new Paint();
        starPaint.setAntiAlias(true);
        if (starBitmap != null) {
            // The shader paints the star bitmap at the canvas origin; onDraw translates the canvas
            // so each rect lines up with it, and a narrower rect shows only part of the star.
            starPaint.setShader(new BitmapShader(starBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    /**
     * 是否保留整数标，默认不保留
     */
    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    /**
     * 设置比分
     *
     * @param starMark 保留1位小数
     */
    public void setStarMark(float starMark) {
        if (integerMark) {
            // Rounds up, so 2.1 becomes 3.
            this.starMark = (int) Math.ceil(starMark);
        } else {
            // Keeps one decimal: 2.34 becomes round(23.4) / 10 = 2.3.
            this.starMark = Math.round(starMark * 10) * 1.0f / 10;
        }
        invalidate();
    }

    /**
     * 获取比分
     */
    public float getStarMark() {
        return starMark;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs: 5 stars of 20px with 4px spacing measure 5*20 + 4*4 = 116
        // wide by 20 high.
        setMeasuredDimension(starSize * starCount + starSpacing * (starCount - 1), starSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn unless both the background and fill drawables were set.
        if (null == starBitmap || null == starDrawable) {
            return;
        }
        // 画star 背景
        for (int i = 0; i < starCount; i++) {
            starDrawable.setBounds((starSpacing + starSize) * i, 0, (starSpacing + starSize) * i + starSize, starSize);
            starDrawable.draw(canvas);
        }
        // Above 1, the first star is filled and then one more per whole unit: 3 fills stars 1 to 3
        // and stops, while 3.7 fills three full stars and then 70% of the fourth.
        if (starMark > 1f) {
            canvas.drawRect(0, 0, starSize, starSize, starPaint);
            if (starMark - ((int) starMark) == 0) {
                for (int i = 1; i < starMark; i++) {
                    canvas.translate(starSpacing + starSize, 0);
                    canvas.drawRect(0, 0, starSize, starSize, starPaint);
                }
                return;
            }
            // For 3.7 the loop runs for i = 1 and 2, since 3 is not below 2.7.
            for (int i = 1; i < starMark - 1f; i++) {
                canvas.translate(starSpacing + starSize, 0);
                canvas.drawRect(0, 0, starSize, starSize, starPaint);
            }
            // 移动画布坐标
            canvas.translate(starSpacing + starSize, 0);
            canvas.drawRect(0, 0, starSize * (Math.round((starMark - ((int) starMark)) * 10) * 1.0f / 10), starSize, starPaint);
        } else {
            // A mark of 1 or less gives a single rect: 0.4 fills 40% of the first star, and 0
            // draws nothing visible.
            canvas.drawRect(0, 0, starSize * starMark, starSize, starPaint);
        }

    }

    /**
     * 将一个drawable 转成bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A null drawable stays null, which later makes onDraw skip drawing.
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, starSize, starSize);
        drawable.draw(canvas);
        return bitmap;
    }
}
