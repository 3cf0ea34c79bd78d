/*
 * A bottom-anchored filter dialog whose radio buttons toggle string labels in a list that the
 * caller passes in and keeps. onCreate inflates the layout, binds the buttons and attaches one
 * shared checked-change listener, sizes the window, then checks the button for each label already
 * in the list. From then on the listener adds or removes a button's text as it is checked or
 * unchecked, so the caller's list changes in place while the dialog is open. Reset empties the
 * list and unchecks every button; reset and confirm both hand the same list to the FilterCallback,
 * if one was given, and then dismiss.
 */
package com.elrevex.enterprisehouse100.hotel.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elrevex.enterprisehouse100.R;

import java.util.List;

public class HotelScreenDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Held by reference, not copied: every add, remove and clear below changes the caller's own
     * list, and this same object is what onResult receives.
     */
    private List<String> selectedItems;
    private RadioButton rb_hanzaocan;
    private RadioButton rb_danzao;
    private RadioButton rb_shuangzao;
    private RadioButton rb_dachuang;
    private RadioButton rb_shuangchuang;
    private RadioButton rb_wifi;
    private RadioButton rb_kuandai;
    private RadioButton rb_mianfeiquxiao;
    private RadioButton rb_fufeiquxiao;
    private RadioButton rb_keyuding;
    private RadioButton rb_duochuang;

    /**
     * callback may be null because onClick checks it before calling; selectedItems must be
     * non-null, since onCreate reads its size.
     */
    public HotelScreenDialog(Context context, FilterCallback callback, List<String> selectedItems) {
        super(context, R.style.dialog);
        this.context = context;
        this.selectedItems = selectedItems;
        this.callback = callback;
    }

    private HotelScreenDialog.FilterCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_hotel_detail_screen);
        // bindView must run before initViewStatus, because the button fields are null and carry no
        // listener until it has run.
        bindView();
        initWindow();
        initViewStatus();
    }

    private void initViewStatus() {
        // Walks the labels present when the dialog is created; an empty list leaves every button
        // unchecked.
        for (int i = 0; i < selectedItems.size(); i++) {
            initViewStatus(selectedItems.get(i));
        }

    }

    /**
     * Matches by exact string equality: a label matching none of the literals changes nothing, and
     * a null element throws NullPointerException. A choice is restored on reopening only when the
     * button's text, which the listener stores, equals the literal it is compared with here.
     */
    private void initViewStatus(String str) {
        if (str.equals("含早餐")) {
            // Checking fires checkedListener, which adds the button's text only if the list lacks
            // it, so restoring does not create duplicates.
            rb_hanzaocan.setChecked(true);
        } else if (str.equals("单早")) {
            rb_danzao.setChecked(true);
        } else if (str.equals("双早")) {
            rb_shuangzao.setChecked(true);
        } else if (str.equals("大床")) {
            rb_dachuang.setChecked(true);
        } else if (str.equals("双床")) {
            rb_shuangchuang.setChecked(true);
        } else if (str.equals("多床")) {
            rb_duochuang.setChecked(true);
        } else if (str.equals("免费wifi")) {
            rb_wifi.setChecked(true);
        } else if (str.equals("宽带上网")) {
            rb_kuandai.setChecked(true);
        } else if (str.equals("免费取消")) {
            rb_mianfeiquxiao.setChecked(true);
        } else if (str.equals("付费取消")) {
            rb_fufeiquxiao.setChecked(true);
        } else if (str.equals("可预订")) {
            rb_keyuding.setChecked(true);
        }
    }

    private void bindView() {
        RadioGroup rg_zaocan = (RadioGroup) findViewById(R.id.hotel_screen_dialog_zaocan);
        RadioGroup rg_chuangxing = (RadioGroup) findViewById(R.id.hotel_screen_dialog_chuangxing);
        RadioGroup rg_sheshi = (RadioGroup) findViewById(R.id.hotel_screen_dialog_sheshi);
        RadioGroup rg_quxiaoguize = (RadioGroup) findViewById(R.id.hotel_screen_dialog_quxiaoguize);
        RadioGroup rg_ydzt = (RadioGroup) findViewById(R.id.hotel_screen_dialog_yuding);
        Button tv_reset = (Button) findViewById(R.id.hotel_srceen_tv_reset);
        Button tv_comfirm = (Button) findViewById(R.id.hotel_srceen_tv_confirm);
        tv_reset.setOnClickListener(this);
        tv_comfirm.setOnClickListener(this);
        rb_hanzaocan = (RadioButton) findViewById(R.id.rb_screen_dialog_hanzaocan);
        rb_danzao = (RadioButton) findViewById(R.id.rb_screen_dialog_danzao);
        rb_shuangzao = (RadioButton) findViewById(R.id.rb_screen_dialog_shuangzao);
        rb_dachuang = (RadioButton) findViewById(R.id.rb_screen_dialog_dachuang);
        rb_shuangchuang = (RadioButton) findViewById(R.id.rb_screen_dialog_shuangchuang);
        rb_wifi = (RadioButton) findViewById(R.id.rb_screen_dialog_wifi);
        rb_kuandai = (RadioButton) findViewById(R.id.rb_screen_dialog_kuandai);
        rb_mianfeiquxiao = (RadioButton) findViewById(R.id.rb_screen_dialog_mianfeiquxiao);
        rb_fufeiquxiao = (RadioButton) findViewById(R.id.rb_screen_dialog_fufeiquxiao);
        rb_keyuding = (RadioButton) findViewById(R.id.rb_screen_dialog_keyuding);
        rb_duochuang = (RadioButton) findViewById(R.id.rb_screen_dialog_duochuang);

        // One listener serves all eleven buttons and tells them apart only by their text, so two
        // buttons with equal text would share one list entry.
        rb_hanzaocan.setOnCheckedChangeListener(checkedListener);
        rb_danzao.setOnCheckedChangeListener(checkedListener);
        rb_shuangzao.setOnCheckedChangeListener(checkedListener);
        rb_dachuang.setOnCheckedChangeListener(checkedListener);
        rb_shuangchuang.setOnCheckedChangeListener(checkedListener);
        rb_duochuang.setOnCheckedChangeListener(checkedListener);
        rb_wifi.setOnCheckedChangeListener(checkedListener);
        rb_kuandai.setOnCheckedChangeListener(checkedListener);
        rb_mianfeiquxiao.setOnCheckedChangeListener(checkedListener);
        rb_fufeiquxiao.setOnCheckedChangeListener(checkedListener);
        rb_keyuding.setOnCheckedChangeListener(checkedListener);
    }

    // Keeps selectedItems in sync with the checked buttons' labels
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Checked adds the text once, since the contains test blocks duplicates; unchecked
            // removes it if present, and remove(Object) drops only the first equal entry.
            if (b) {
                if (!selectedItems.contains(compoundButton.getText().toString()))
                    selectedItems.add(compoundButton.getText().toString());
            } else {
                if (selectedItems.contains(compoundButton.getText().toString()))
                    selectedItems.remove(compoundButton.getText().toString());
            }
        }
    };


    private void initWindow() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window dialogWindow = this.getWindow();
        // Full screen width and 70% of screen height, e.g. a 2000 px tall screen gives (int)(2000
        // * 0.7f) = 1400 px; the cast truncates any fraction.
        int windowHeight = dm.heightPixels;
        int windowWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        lp.width = windowWidth;
        lp.height = (int) (windowHeight * 0.7f);
        // Gravity.BOTTOM
        lp.gravity = 80;
        dialogWindow.setAttributes(lp);
    }


    public interface FilterCallback {
        void onResult(List<String> selectedItems);
    }

    @Override
    public void onClick(View v) {
        // Only the reset and confirm buttons register this listener, so any other id falls through
        // the switch and does nothing.
        switch (v.getId()) {
            case R.id.hotel_srceen_tv_reset:
                // Clearing first means the uncheck events fired by resetRadioButton find nothing
                // to remove; the callback receives the list empty.
                selectedItems.clear();
                resetRadioButton();
                if (callback != null) {
                    callback.onResult(selectedItems);
                }
                dismiss();
                break;
            // Confirm reports the list as the listener has kept it; nothing is read from the
            // buttons at this point.
            case R.id.hotel_srceen_tv_confirm:
                if (callback != null) {
                    callback.onResult(selectedItems);
                }
                dismiss();
                break;
        }
    }

    /**
     * Each setChecked(false) on a checked button fires checkedListener.
     */
    private void resetRadioButton() {
        rb_hanzaocan.setChecked(false);
        rb_danzao.setChecked(false);
        rb_shuangzao.setChecked(false);
        rb_dachuang.setChecked(false);
        rb_shuangchuang.setChecked(false);
        rb_wifi.setChecked(false);
        rb_kuandai.setChecked(false);
        rb_mianfeiquxiao.setChecked(false);
        rb_fufeiquxiao.setChecked(false);
        rb_keyuding.setChecked(false);
        rb_duochuang.setChecked(false);
    }


}
