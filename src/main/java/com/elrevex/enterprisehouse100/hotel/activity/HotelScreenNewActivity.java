/*
 * Lets the user pick a hotel price range and star types, then returns them to the caller. The
 * slider, the two text fields and the star grid start from the extras; reset clears all three.
 * Confirm puts the slider's values, the adapter's labels and checked states, and curScreen into
 * the result. Digits typed into either field are pushed into the slider by PriceWatcher, and
 * slider moves reach the fields through PriceRangeListener.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelScreenAdapter;
import com.elrevex.enterprisehouse100.hotel.wight.RangeSeekBar;
import com.elrevex.enterprisehouse100.view.MyGridView;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 价格/星级筛选：价格区间（1000 为不限）与酒店类型，确定后带回选择
 */
public class HotelScreenNewActivity extends BaseActivity {
    /**
     * Star codes of the checked types, written by HotelScreenAdapter ("-1" = any).
     */
    public String curScreen;

    private RangeSeekBar priceBar;
    private EditText minEdit, maxEdit;
    private HotelScreenAdapter starAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_screen_new);
        new TitleBar(this).setup("价格/星级", this);
        curScreen = getIntent().getStringExtra("cur_screen");
        float min = getIntent().getFloatExtra("min", 0);
        // Without extras the range is 0 to 1000, the default with no price filter.
        float max = getIntent().getFloatExtra("max", 1000);

        priceBar = (RangeSeekBar) findViewById(R.id.hotel_screen_rsb_price);
        minEdit = (EditText) findViewById(R.id.hotel_screen_et_min);
        maxEdit = (EditText) findViewById(R.id.hotel_screen_et_max);
        starAdapter = new HotelScreenAdapter(this);
        starAdapter.setCheckedStates(getIntent().getBooleanArrayExtra("isCheckedLists"));
        ((MyGridView) findViewById(R.id.hotel_srceen_fl_star)).setAdapter(starAdapter);
        findViewById(R.id.hotel_srceen_tv_reset).setOnClickListener(this);
        findViewById(R.id.hotel_srceen_tv_sure).setOnClickListener(this);

        priceBar.setRange(min, max);
        // For the default range the fields stay empty. Otherwise min 200 with max 1000 shows "200"
        // and "不限", and max 500 shows "500"; the cast to int drops any decimals.
        if (min != 0 || max != 1000) {
            minEdit.setText((int) min + "");
            maxEdit.setText(max == 1000 ? "不限" : (int) max + "");
        }
        // The listeners are attached after the initial texts are set, so filling the fields does
        // not feed back into the slider through PriceWatcher.
        priceBar.setOnRangeChangedListener(new PriceRangeListener(minEdit, maxEdit));
        minEdit.addTextChangedListener(new PriceWatcher(true));
        maxEdit.addTextChangedListener(new PriceWatcher(false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.hotel_srceen_tv_reset:
                // The empty texts set next are not digits, so PriceWatcher leaves the reset slider
                // as it is.
                priceBar.setRange(0, 1000);
                minEdit.setText("");
                maxEdit.setText("");
                starAdapter.reset();
                break;
            case R.id.hotel_srceen_tv_sure:
                Intent intent = new Intent();
                intent.putExtra("starName", starAdapter.getSelectedLabels());
                // The result takes the slider's values, not the text fields, so a typed price
                // counts only once PriceWatcher has moved the slider.
                intent.putExtra("min", priceBar.getMinValue());
                intent.putExtra("max", priceBar.getMaxValue());
                intent.putExtra("cur_screen", curScreen);
                intent.putExtra("isCheckedList", starAdapter.getCheckedStates());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * A typed price moves the slider; text that is not a plain number is left alone, values from
     * 1000 up mean no limit.
     */
    private class PriceWatcher implements TextWatcher {
        private final boolean isMin;

        PriceWatcher(boolean isMin) {
            this.isMin = isMin;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Only whole digit strings pass. An empty field, "不限" or "12.5" returns without
            // touching the slider.
            if (!text.matches("^[0-9]+$")) {
                return;
            }
            // For example, typing 2500 sets 1000.
            float value = Math.min(Float.parseFloat(text), 1000f);
            // Only the edited end moves; the other end is read back from the slider.
            if (isMin) {
                priceBar.setRange(value, priceBar.getMaxValue());
            } else {
                priceBar.setRange(priceBar.getMinValue(), value);
            }
        }
    }
}
