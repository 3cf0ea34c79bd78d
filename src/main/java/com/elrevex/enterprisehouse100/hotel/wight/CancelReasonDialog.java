/*
 * Shows a centred dialog, 85% of the screen wide, asking for a cancellation reason. It hides the
 * list section of its layout, so only free text is typed. Confirm passes the trimmed text to the
 * listener and leaves the dialog open, so the listener decides whether to accept the text and must
 * dismiss the dialog itself. Any other wired click closes it. The listener can be set before or
 * after show, since it is read only when confirm is clicked.
 */
package com.elrevex.enterprisehouse100.hotel.wight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.elrevex.enterprisehouse100.R;

/**
 * Asks for the reason before a hotel order is cancelled and hands the typed text to the listener;
 * the caller checks it and closes the dialog.
 */
public class CancelReasonDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept only to read the screen width in onCreate.
     */
    private final Activity activity;
    private EditText reasonEdit;
    private OnCommitClickListener listener;

    public interface OnCommitClickListener {
        void onCommit(CancelReasonDialog dialog, View view, String reason);
    }

    public CancelReasonDialog(Activity activity) {
        super(activity, R.style.dialog_bg_white);
        this.activity = activity;
    }

    public void setOnCommitClickListener(OnCommitClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancle_reason);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setWindowAnimations(R.style.AnimBottom);
        // The width is taken from the full display: on a 1080 px wide screen it becomes (int)
        // 918.0 = 918 px.
        attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        // Blocks closing by a touch outside the dialog so a typed reason is not lost by accident;
        // the back key is not affected by this call.
        setCanceledOnTouchOutside(false);

        reasonEdit = findViewById(R.id.cancle_reason_et_reason);
        // Hides the list view in the shared layout, leaving the text field as the only input.
        findViewById(R.id.cancle_reason_lv).setVisibility(View.GONE);
        findViewById(R.id.cancle_reason_iv_close).setOnClickListener(this);
        findViewById(R.id.cancle_reason_tv_cancel).setOnClickListener(this);
        findViewById(R.id.cancle_reason_tv_comfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Confirm sends trimmed text, which can be an empty string; with no listener set, confirm
        // does nothing.
        if (view.getId() == R.id.cancle_reason_tv_comfirm) {
            if (listener != null) {
                listener.onCommit(this, view, reasonEdit.getText().toString().trim());
            }
        } else {
            // The close icon and the cancel text both land here and dismiss the dialog without
            // calling the listener.
            dismiss();
        }
    }
}
