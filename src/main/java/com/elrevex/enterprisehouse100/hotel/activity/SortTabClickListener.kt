/*
 * Handles a tap on one sort option. It stores the option's index as the activity's order, puts
 * that option's text on the sort tab, and then has the activity refresh its selection views. index
 * must be a valid position in selectList.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.hotel.wight.CheckFilterView
import com.elrevex.enterprisehouse100.hotel.wight.SelectView

internal class SortTabClickListener
internal constructor(private val index: Int, private val activity: HotelServiceActivity, private val selectList: ArrayList<SelectView>) : View.OnClickListener {

    override fun onClick(view: View) {
        // Sort order is stored before updateSortSelection runs, so that call sees the new value.
        activity.order = index
        activity.findViewById<CheckFilterView>(R.id.hotel_service_rl_tab_sort).setText(selectList[index].text)
        activity.updateSortSelection(selectList)
    }
}
