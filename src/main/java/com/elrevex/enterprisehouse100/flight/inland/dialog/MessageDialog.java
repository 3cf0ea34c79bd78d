/*
 * A centred alert with a title, a message and cancel and confirm buttons. The constructor stores
 * the listener and the texts. onCreate sets the layout, sizes the window and then binds the views.
 * A tap on either button dismisses the dialog and then reports the tap to the listener.
 */
package com.elrevex.enterprisehouse100.flight.inland.dialog;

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

/**
 * 信息提示dialog.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    private TextView title_tv, cancel_tv, confirm_tv, content_tv;
    private Context context;
    private AlertListener listener;
    private String[] texts;

    /*
    提示信息分别为 标题 | 内容 | 取消 | 确认
     */
    public MessageDialog(Context context, AlertListener listener,
                         String[] texts) {
        super(context, R.style.dialog_bg_white);
        this.context = context;
        this.listener = listener;
        this.texts = texts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_alert);
        setPosition();
        initView();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title);
        cancel_tv = (TextView) findViewById(R.id.cancel);
        confirm_tv = (TextView) findViewById(R.id.comfirm);
        content_tv = (TextView) findViewById(R.id.content);

        cancel_tv.setOnClickListener(this);
        confirm_tv.setOnClickListener(this);

        // A null array keeps the layout's own strings. A non-null array with fewer than four
        // entries throws ArrayIndexOutOfBoundsException here.
        if (texts != null) {
            title_tv.setText(texts[0]);
            content_tv.setText(texts[1]);
            cancel_tv.setText(texts[2]);
            confirm_tv.setText(texts[3]);
        }
    }

    /**
     * 设置提示dialog的位置.
     */
    private void setPosition() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        /*
          手机宽度.
         */
        int width = dm.widthPixels;

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setWindowAnimations(R.style.AnimBottom);
        // The width is 80% of the screen, so a 1080-pixel-wide screen gives an 864-pixel dialog.
        // The height is left to the layout.
        lp.width = (int) (width * 0.8f);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Dismissing first means the dialog is already closed when the listener runs. A
                // null listener throws NullPointerException here, after the dismiss.
                this.dismiss();
                listener.onCancel(this);
                break;
            case R.id.comfirm:
                this.dismiss();
                listener.onConfirm(this);
                break;
        }
    }


    /**
     * Each callback receives the dialog itself, so one listener can serve several dialogs.
     */
    public interface AlertListener {
        /**
         * 确认.
         */
        void onConfirm(MessageDialog dialog);

        /**
         * 取消.
         */
        void onCancel(MessageDialog dialog);
    }
}
