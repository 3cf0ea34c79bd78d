/*
 * A full-width dialog pinned to the bottom of the screen that offers two payment channels. Tapping
 * a channel dismisses the dialog and reports that channel's Chinese display name ("微信支付" for
 * WeChat, "支付宝支付" for Alipay) with an empty code to the PaySelectListener given at construction.
 * Tapping the dismiss text only closes the dialog. onCreate inflates the layout, sizes the window
 * through setupWindow, and then routes clicks from all three views to this dialog's own onClick.
 */
package com.elrevex.enterprisehouse100.unified.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

public class PayChannelDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private PaySelectListener listener;

    private View weixinView;
    private View alipayView;
    private TextView dismissView;

    public PayChannelDialog(Context context, PaySelectListener listener) {
        // R.style.dialog is passed as the Dialog theme, so window-level styling comes from that
        // resource.
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_pay_type_2);
        setupWindow();

        weixinView = findViewById(R.id.pay_type_ll_weixin);
        alipayView = findViewById(R.id.pay_type_ll_alipay);
        dismissView = (TextView) findViewById(R.id.pay_type_tv_dismiss);

        weixinView.setOnClickListener(this);
        alipayView.setOnClickListener(this);
        dismissView.setOnClickListener(this);
    }

    /**
     * Sets the window width to the full screen width in pixels (for example 1080 on a
     * 1080-pixel-wide display), anchors the window to the bottom edge, and applies the AnimBottom
     * animation. The edited LayoutParams only take effect once they are written back with
     * setAttributes.
     */
    private void setupWindow() {
        // 设置窗口宽度
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 添加动画
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Each channel case dismisses before calling the listener, so the dialog is already gone
        // when the listener starts work such as a network request. The listener is called without
        // a null check, so it must be non-null.
        switch (v.getId()) {
            case R.id.pay_type_ll_alipay:
                dismiss();
                // These exact strings are the contract with the listener;
                // VouchersActivity.onPayTypeSelected matches them literally, so renaming one here
                // silently breaks payment dispatch.
                listener.onPayTypeSelected("支付宝支付", "");
                break;
            case R.id.pay_type_ll_weixin:
                dismiss();
                listener.onPayTypeSelected("微信支付", "");
                break;
            case R.id.pay_type_tv_dismiss:
                dismiss();
                break;
        }
    }
}
