/*
 * Lists special services passed in through the starting intent in a RecyclerView, with a title bar
 * whose right icon opens the estimate order list. When the intent carries an approve_flow_order_id
 * other than -1, the start and end dates and a city approval object are also read. They are then
 * passed, together with that id, to the adapter. onCreate reads the extras before setupViews
 * builds the adapter, and refreshData relies on that adapter already existing.
 */
package com.elrevex.enterprisehouse100.reception.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.reception.adapter.SpecialServiceAdapter
import com.elrevex.enterprisehouse100.reception.bean.SpecialService
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_special_service.*

class SpecialServiceActivity : BaseActivity() {
    private lateinit var toolbarLayout: TitleBar
    // Inflated against the list's parent so it gets layout params, but not attached. The adapter
    // shows it when the list is empty, and tapping it runs refreshData again.
    private val notDataView: View by lazy { layoutInflater.inflate(R.layout.empty_view, recycle_special_service.parent as ViewGroup, false) }
    // Falls back to -1 when the extra is absent. -1 means no approval flow, so the date and
    // approval extras are not read and the adapter gets no parameters.
    private val approve_flow_order_id: Int? by lazy { intent?.getIntExtra("approve_flow_order_id", -1) }
    private var cityApproval: UnifiedBase? = null
    private var startCalendar: CalendarDate? = null
    private var endCalendar: CalendarDate? = null
    private lateinit var adapter: SpecialServiceAdapter
    private var specialServiceList: ArrayList<SpecialService> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_service)
        initToolbar()
        specialServiceList = intent?.extras?.get("specialServiceBean") as ArrayList<SpecialService>
        if (approve_flow_order_id == -1) {
        } else {
            startCalendar = intent.extras.get("start_calendar") as CalendarDate
            endCalendar = intent.extras.get("end_calendar") as CalendarDate
            cityApproval = intent.extras.get("city_approval") as UnifiedBase
        }
        setupViews()
        refreshData()
    }

    private fun setupViews() {
        recycle_special_service.layoutManager = LinearLayoutManager(this)
        adapter = SpecialServiceAdapter(specialServiceList)
        if (approve_flow_order_id != -1){
        adapter.setParams(cityApproval, startCalendar, endCalendar,approve_flow_order_id)}
        recycle_special_service.adapter = adapter
        notDataView.setOnClickListener { refreshData() }
    }

    private fun refreshData() {
        // An empty list installs the empty view. In either case the adapter is told to redraw
        // afterwards.
        if (specialServiceList.isEmpty()) {
            adapter.setEmptyView(notDataView)
        } else {
            specialServiceList
                    .groupBy { it.service }
                    .flatMap { it.value }
        }
        adapter.notifyDataSetChanged()
    }

    private fun initToolbar(){
        toolbarLayout = TitleBar(this)
        // Passing this as the handler for both icons routes their taps to onClick below.
        toolbarLayout.setup("专线服务", R.mipmap.icon_back, this, R.mipmap.main_icon_order_gray, this)
    }

    override fun onClick(v: View) {
        // BaseActivity's handler runs first, then the two toolbar icon ids are handled here.
        super.onClick(v)
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            R.id.toolbar_iv_right -> startActivity(Intent(this,EstimateOrderListActivity::class.java))
        }
    }
}
