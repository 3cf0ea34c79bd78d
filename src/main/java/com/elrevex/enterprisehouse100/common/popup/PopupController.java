/*
 * Holds the setup logic behind SimplePopup: it gives a PopupWindow its content view, size,
 * outside-touch behaviour and animation, and can dim the host activity's window. Params collects
 * the settings. Its apply method pushes them into a controller in a fixed order: content first,
 * then size and touch, then the optional alpha and animation. contentView stays package-visible so
 * the owning popup can measure it and report its size.
 */
package com.elrevex.enterprisehouse100.common.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupController {

    private PopupWindow popupWindow;
    /**
     * Stays null until one of the content setters runs.
     */
    View contentView;

    private int layoutResId; //内容View的资源id
    private View customView; //内容自定义的view

    private Context context; //Activity的上下文
    private Window window;

    PopupController(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    /**
     * Each content setter clears the other source so that updateContentView uses the one just
     * given.
     */
    public void setContentLayout(int layoutResId) {
        this.customView = null;
        this.layoutResId = layoutResId;
        updateContentView();
    }

    public void setContentView(View customView) {
        this.customView = customView;
        this.layoutResId = 0;
        updateContentView();
    }

    /**
     * 设定内容传给popupWindow
     */
    private void updateContentView() {
        // A non-zero layout id is inflated fresh and wins over a custom view. With neither set,
        // contentView keeps its previous value, possibly null, and that value is still handed to
        // the window.
        if (layoutResId != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        } else if (customView != null) {
            contentView = customView;
        }
        popupWindow.setContentView(contentView);
    }

    /**
     * 设置pop的大小
     */
    private void updateSize(int width, int height) {
        // If either dimension is 0, both fall back to WRAP_CONTENT. For example, (300, 0) wraps
        // width and height alike.
        if (width == 0 || height == 0) {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        }
    }

    /**
     * 设置屏幕的背景透明度
     */
    void setBackgroundAlpha(float alpha) {
        // The context must be an Activity, or the cast throws. The alpha applies to the whole
        // activity window; 1 means fully opaque.
        Activity activity = (Activity) context;
        window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    /**
     * 设置pop的动画样式
     */
    private void setAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
    }

    /**
     * 设置点击pop外部时，pop是否消失
     */
    private void setDismissOnOutsideTouch(boolean touchable) {
        // One flag drives both outside-touch dismissal and focus, and a transparent background is
        // set alongside them.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(touchable);
        popupWindow.setFocusable(touchable);
    }

    /**
     * 设定pop大小和屏幕背景透明等
     */
    static class Params {
        public Context context;
        public int width, height;
        public boolean focusable = true; //默认可以响应外部点击事件
        public float alpha;
        public boolean hasAlpha;
        public int contentViewId;
        public View contentView; //自定义视图
        public int animationStyle; //动画样式
        public boolean hasAnimation;

        public Params(Context context) {
            this.context = context;
        }

        /**
         * Throws when neither a custom view nor a layout id was given. Alpha and animation are
         * applied only when their has flags are true, so the default zero values are never pushed.
         */
        public void apply(PopupController controller) {
            if (contentView != null) {
                controller.setContentView(contentView);
            } else if (contentViewId != 0x0) {
                controller.setContentLayout(contentViewId);
            } else {
                throw new IllegalArgumentException("PopupView's contentView is null");
            }
            controller.updateSize(width, height);
            controller.setDismissOnOutsideTouch(focusable);
            if (hasAlpha) {
                controller.setBackgroundAlpha(alpha);
            }
            if (hasAnimation) {
                controller.setAnimationStyle(animationStyle);
            }
        }
    }

}
