/*
 * A text tab whose selected state and text colour change together through setSelect, blue when
 * selected and black otherwise.
 */
package com.elrevex.enterprisehouse100.hotel.wight;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

/**
 * A filter tab of the hotel list; it is shown in blue while its popup is open.
 */
public class CheckFilterView extends TextView {

    public CheckFilterView(Context context) {
        super(context);
    }

    public CheckFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelect(boolean select) {
        setSelected(select);
        // The colour is looked up on every call, so a plain setSelected elsewhere would change the
        // state without changing the colour.
        setTextColor(ContextCompat.getColor(getContext(), select ? R.color.text_main_blue : R.color.text_main_black));
    }
}
