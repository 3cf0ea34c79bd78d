/*
 * A PopupWindow that can only be built through Builder, since its constructor is private. The
 * builder fills a Params, applies it to the popup's controller, tells an optional listener that an
 * inflated layout is ready, and then measures the content. getWidth and getHeight report that
 * measured size rather than a set size, and dismiss restores the activity window to full opacity.
 */
package com.elrevex.enterprisehouse100.common.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 *
 * 弹出一个简单的PopupWindow
 *
 */
public class SimplePopup extends PopupWindow {

    final PopupController controller;

    @Override
    public int getWidth() {
        // Depends on the measure done in create; the value is the content's natural size.
        return controller.contentView.getMeasuredWidth(); //获取准确宽度
    }

    @Override
    public int getHeight() {
        return controller.contentView.getMeasuredHeight(); //获取准确高度
    }

    // 新建pop一定通过new Builder(context).xxxx.xxx.create()来新建
    private SimplePopup(Context context) {
        super();
        controller = new PopupController(context, this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        controller.setBackgroundAlpha(1f); //关闭弹窗恢复屏幕亮度
    }

    /**
     *
     * 提供测量
     *
     */
    public static void measureView(View convertView) {
        // UNSPECIFIED specs with size 0 let the view report its natural size.
        convertView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     *
     * 建造者模式
     *
     */
    public static class Builder {
        private final PopupController.Params params;
        private OnViewReadyListener listener;

        public Builder(Context context) {
            params = new PopupController.Params(context);
        }

        public Builder setContentView(int layoutId) {
            // Clears any custom view so apply takes the layout id as the content.
            params.contentView = null; //直接赋空处理，默认加载layout文件
            params.contentViewId = layoutId;
            return this;
        }

        public Builder setOnViewReadyListener(OnViewReadyListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        /**
         * false also stops outside taps from dismissing the popup, because the controller uses one
         * flag for both.
         */
        public Builder setFocusable(boolean focusable) {
            params.focusable = focusable;
            return this;
        }

        /**
         *
         * 进行组装
         *
         */
        public SimplePopup create() {
            SimplePopup simplePopup = new SimplePopup(params.context);
            params.apply(simplePopup.controller);
            // Called only when a layout id was set, after apply has inflated it, so the listener
            // can fill child views before measuring.
            if (listener != null && params.contentViewId != 0x0) {
                listener.onViewReady(simplePopup.controller.contentView, params.contentViewId);
            }
            // Measuring last means changes the listener makes to the content count toward the
            // reported size.
            measureView(simplePopup.controller.contentView);
            return simplePopup;
        }
    }

    /**
     *
     * 当view构造好后，回调传递view和layout文件ID
     *
     */
    public interface OnViewReadyListener {
        void onViewReady(View contentView, int layoutId);
    }
}
