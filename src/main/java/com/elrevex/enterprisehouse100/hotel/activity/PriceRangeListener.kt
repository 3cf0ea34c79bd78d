/*
 * Copies a RangeSeekBar range into two text fields as whole numbers, but only for changes made by
 * the user. A max of exactly 1000 shows a fixed label instead of the number.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.widget.EditText
import com.elrevex.enterprisehouse100.hotel.wight.RangeSeekBar

internal class PriceRangeListener(private val minText: EditText, private val maxText: EditText) : RangeSeekBar.OnRangeChangeListener {

    override fun onRangeChanged(view: RangeSeekBar, min: Float, max: Float, isFromUser: Boolean) {
        if (isFromUser) {
            // toInt truncates, so 150.7 shows "150" and a max of 999.9 shows "999".
            minText.setText("" + min.toInt())
            if (max.toInt() == 1000) {
                maxText.setText("不限")
            } else {
                maxText.setText("" + max.toInt())
            }
        }
    }
}
