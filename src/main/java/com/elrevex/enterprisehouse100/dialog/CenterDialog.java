package com.elrevex.enterprisehouse100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.elrevex.enterprisehouse100.R;

/**
 * A centred dialog showing the given layout; a click on any of the given view ids goes to the
 * {@link OnCenterItemClickListener} set at that time. The dialog stays open: the listener
 * dismisses it when it wants to.
 */
public class CenterDialog extends Dialog implements View.OnClickListener {

    private final int layoutRes;
    private final int[] clickIds;
    private OnCenterItemClickListener listener;

    public CenterDialog(Context context, int layoutRes, int[] clickIds) {
        super(context, R.style.dialog);
        this.layoutRes = layoutRes;
        this.clickIds = clickIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        getWindow().setGravity(Gravity.CENTER);
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onCenterItemClick(this, v);
        }
    }

    public interface OnCenterItemClickListener {
        void onCenterItemClick(CenterDialog dialog, View view);
    }
}
