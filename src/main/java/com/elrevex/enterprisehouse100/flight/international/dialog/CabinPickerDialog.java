/*
 * Shows a bottom wheel picker over a list of strings and reports the confirmed choice. onCreate
 * sizes the window and binds the views. show moves the wheel back to the last confirmed index. The
 * confirm button reads the wheel, stores the index and calls OnCabinSelectedListener before
 * dismissing, while cancel only dismisses.
 */
package com.elrevex.enterprisehouse100.flight.international.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.view.pickerview.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class CabinPickerDialog extends Dialog implements View.OnClickListener {

    private TextView cancelView,confirmView;
    private WheelPicker wheelPicker;
    private List<String> items = new ArrayList<>();

    private OnCabinSelectedListener listener;
    /**
     * Last confirmed index, kept across show calls. It starts at 0 and changes only on confirm
     * with a listener set.
     */
    private int selectedIndex = 0;

    private  Context context;

    public CabinPickerDialog(Context context, OnCabinSelectedListener listener, List<String> items){
        super(context, R.style.dialog);
        this.context = context;
        this .listener = listener;
        // The list is stored as passed. Confirm reads items.get at the wheel position, so it needs
        // an entry at every index the wheel can report.
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_international_flight_cabin);

        initWindow();
        initViews();
    }

    private void initViews() {
        cancelView = findViewById(R.id.cancle);
        confirmView = findViewById(R.id.comfirm);
        wheelPicker = findViewById(R.id.flight_wheel_view_choice);

        wheelPicker.setLineColor(ContextCompat.getColor(context,R.color.gray));
        wheelPicker.setData(items);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    private void initWindow() {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setWindowAnimations(R.style.AnimBottom);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full width, 35% of screen height, pinned to the bottom. For example, a 2000-pixel-tall
        // screen gives 700 pixels.
        params.height = (int)(screenHeight * 0.35f);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // The first super.show runs onCreate, so wheelPicker exists only after that call. Setting
        // the index before it would hit a null field.
        super.show();
        wheelPicker.setCurrentDataIndex(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancle:
                dismiss();
                break;

            case R.id.comfirm:
                if (listener != null){
                    // The index is stored only when a listener exists. With no listener, the next
                    // show still restores the older index.
                    selectedIndex = wheelPicker.getDataIndex();
                    listener.onCabinSelected(this, selectedIndex,items.get(selectedIndex));
                }
                dismiss();
                break;
        }
    }

    public interface OnCabinSelectedListener{
        void onCabinSelected(Dialog dialog, int index, String value);
    }
}
