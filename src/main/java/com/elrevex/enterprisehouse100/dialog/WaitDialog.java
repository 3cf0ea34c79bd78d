/*
 * Shows a progress dialog with no title bar. Its one text line shows the message given at
 * construction and is removed from the layout when that message is null or empty.
 */
package com.elrevex.enterprisehouse100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

/**
 * The wait dialog shown while a request runs: a spinner and the message, which stays hidden when
 * empty.
 */
public class WaitDialog extends Dialog {
    private final String message;

    public WaitDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only honours a window feature requested before the content view is set, so this
        // call has to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait);
        TextView messageView = findViewById(R.id.dialog_wait_tv_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
