/*
 * Binds each flight DataBean to a row with its times and airports. A tap hands the flight to
 * FlightNoChooseActivity.selectFlight, so the context must be that activity or the cast throws.
 */
package com.elrevex.enterprisehouse100.reception.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.reception.activity.FlightNoChooseActivity
import com.elrevex.enterprisehouse100.reception.bean.FlightNoBean
import com.elrevex.enterprisehouse100.util.StringUtil

class FlightNoChooseAdapter(list: ArrayList<FlightNoBean.DataBean>?) : BaseQuickAdapter<FlightNoBean.DataBean, BaseViewHolder>(R.layout.item_flight_no_choose, list) {

    override fun convert(helper: BaseViewHolder, item: FlightNoBean.DataBean) {
        // Each time prefers the actual value and uses the planned value only when
        // StringUtil.isNotEmpty rejects the actual one.
        val arriv_time: String = if (StringUtil.isNotEmpty(item.flightArrtimeDate)) {
            item.flightArrtimeDate
        } else {
            item.flightArrtimePlanDate
        }
        val start_time: String = if (StringUtil.isNotEmpty(item.flightDeptimeDate)) {
            item.flightDeptimeDate
        } else {
            item.flightDeptimePlanDate
        }

        helper.setText(R.id.tv_end_time, arriv_time)
        helper.setText(R.id.tv_start_time, start_time)
        // Airport and terminal are joined with no separator, so airport "A" and terminal "T2" show
        // as "AT2".
        helper.setText(R.id.tv_start_address, item.flightDepAirport + item.flightHTerminal)
        helper.setText(R.id.tv_end_address, item.flightArrAirport + item.flightTerminal)

        helper.itemView.setOnClickListener {
            (mContext as FlightNoChooseActivity).selectFlight(item)
        }


    }


}
