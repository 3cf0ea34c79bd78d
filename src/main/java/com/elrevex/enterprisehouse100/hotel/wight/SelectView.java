/*
 * A selectable text option whose selected state and text colour change together through setSelect,
 * blue when selected; getSelect reads the state back.
 */
package com.elrevex.enterprisehouse100.hotel.wight;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

/**
 * A text option that can be selected; the selected one is shown in blue.
 */
public class SelectView extends TextView {

    public SelectView(Context context) {
        super(context);
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getSelect() {
        // Returns the View's own selected flag, so it also reflects a plain setSelected call made
        // elsewhere.
        return isSelected();
    }

    public void setSelect(boolean select) {
        setSelected(select);
        // Recomputed on every call, so the colour matches the state only when the state is changed
        // through setSelect.
        setTextColor(ContextCompat.getColor(getContext(), select ? R.color.text_main_blue : R.color.text_main_black));
    }
}
