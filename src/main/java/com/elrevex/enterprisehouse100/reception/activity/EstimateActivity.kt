/*
 * Shows the vehicle types and price quotes for a trip between a station and an address, read from
 * the launching intent. readIntentExtras must run first because the JSON body and the route query
 * both read the fields it fills. Two requests then run side by side: a JSON POST returns the
 * estimates, and a TencentSearch driving query returns time and distance, which reach the UI
 * through the handler. Estimates are stored in allEstimates and grouped by carTypeId into
 * tabEstimates, and the selected tab filters them into carTypeList sorted by price. Choosing an
 * estimate may first show a confirmation dialog, then passes the trip data on to
 * EstimateOrderActivity.
 */
package com.elrevex.enterprisehouse100.reception.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.reception.adapter.ChooseCarAdapter
import com.elrevex.enterprisehouse100.reception.adapter.ChooseCarTabAdapter
import com.elrevex.enterprisehouse100.reception.bean.Estimate
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.personal.CommonContact
import com.elrevex.enterprisehouse100.util.DateTimeUtil
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.view.ToolbarLayout
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.Location
import com.tencent.lbssearch.`object`.param.DrivingParam
import com.tencent.lbssearch.`object`.result.DrivingResultObject
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * 车型选择+报价.
 */
class EstimateActivity : BaseActivity(), View.OnClickListener {

    /**
     * Built over carTypeList itself, so clearing and refilling that list and then calling
     * notifyDataSetChanged refreshes the visible rows.
     */
    private var chooseCarAdapter: ChooseCarAdapter? = null
    private var planeDate: CalendarDate? = null/*航班日期*/
    private var calendarDate: CalendarDate? = null/*用车时间*/
    private var city: UnifiedBase? = null/*用车城市*/
    private var address: PreAddress? = null/*用车地址*/
    private var station: UnifiedBase? = null/*车站*/
    private var productId: Int = 0    /*产品id*/
    private var flightNo: String? = null
    private var isSpecialService: Boolean = false/*只显示专线车型*/
    private var contact: CommonContact? = null     /*乘车人*/
    /**
     * Assigned in initViews, which onCreate calls before any request can answer, so groupCarTypes
     * can use it.
     */
    private lateinit var tabAdapter: ChooseCarTabAdapter
    private val toolbarLayout: ToolbarLayout by lazy { ToolbarLayout(this) }
    /**
     * The car-use time string, sent as car_use_time and parsed with the pattern "yyyy-MM-dd HH:mm"
     * in onEstimateChosen.
     */
    private var time: String = ""
    /**
     * The tag on the estimate POST, here "EstimateActivity_get_estimate".
     */
    private val requestTag = javaClass.simpleName + "_get_estimate"
    /**
     * Rows of the selected car type only; the same list object is shared with chooseCarAdapter, so
     * it is cleared and refilled, never replaced.
     */
    private var carTypeList = ArrayList<Estimate>()
    /**
     * Every estimate from the last response, after the special-line filter; selectCarType filters
     * this list.
     */
    private var allEstimates = ArrayList<Estimate>()
    /**
     * One representative estimate per car type, shared with tabAdapter.
     */
    private var tabEstimates = ArrayList<Estimate>()
    /**
     * Read lazily on first use in startOrderActivity; -1 when the extra is absent.
     */
    private val approve_flow_order_id: Int? by lazy { intent?.getIntExtra("approve_flow_order_id", -1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_type)
        readIntentExtras()
        initViews()
        requestCarTypes()
        requestRoute()
    }

    /**
     * The station and the address swap between the start_* and end_* keys depending on productId.
     * The address detail falls back to displayname when address is empty. flight_no and
     * flight_date are added only when flightNo is non-empty. On JSONException the keys put so far
     * are still returned. org.json removes a key when put is given null, so null fields are left
     * out of the body.
     */
    fun buildRequestJson(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("product_id", productId)
            // 产品12、14以车站为起点，其余以车站为终点
            if (productId == 12 || productId == 14) {
                jsonObject.put("start_city_id", station?.city_id)
                jsonObject.put("start_city_name", station?.city_name)
                jsonObject.put("start_longitude", station?.longitude)
                jsonObject.put("start_latitude", station?.latitude)
                jsonObject.put("start_address", station?.name)
                jsonObject.put("start_address_detail", station?.name)

                jsonObject.put("end_city_id", city?.city_id)
                jsonObject.put("end_city_name", city?.city_name)
                jsonObject.put("end_longitude", address?.lng)
                jsonObject.put("end_latitude", address?.lat)
                jsonObject.put("end_address", address?.displayname)
                if (StringUtil.isEmpty(address?.address)) {
                    jsonObject.put("end_address_detail", address?.displayname)
                } else {
                    jsonObject.put("end_address_detail", address?.address)
                }
            } else {
                jsonObject.put("start_city_id", city?.city_id)
                jsonObject.put("start_city_name", city?.city_name)
                jsonObject.put("start_longitude", address?.lng)
                jsonObject.put("start_latitude", address?.lat)
                jsonObject.put("start_address", address?.displayname)
                if (StringUtil.isEmpty(address?.address)) {
                    jsonObject.put("start_address_detail", address?.displayname)
                } else {
                    jsonObject.put("start_address_detail", address?.address)

                }
                jsonObject.put("end_city_id", station?.city_id)
                jsonObject.put("end_city_name", station?.city_name)
                jsonObject.put("end_longitude", station?.longitude)
                jsonObject.put("end_latitude", station?.latitude)
                jsonObject.put("end_address", station?.name)
                jsonObject.put("end_address_detail", station?.name)
            }

            jsonObject.put("car_use_time", time)
            jsonObject.put("landmark_no", station?.code)
            if (StringUtil.isNotEmpty(flightNo)) {
                jsonObject.put("flight_no", flightNo)
                jsonObject.put("flight_date", planeDate?.yyyy_MM_dd)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject.toString()
    }

    /**
     * Location takes latitude first, then longitude, both as floats. The product check sets the
     * direction the same way as buildRequestJson.
     */
    private fun requestRoute() {
        val routePlanningParam = DrivingParam()
        // 产品12、14从车站驶向用车地址，其余反向
        if (productId == 12 || productId == 14) {
            routePlanningParam.from(Location(station!!.latitude.toFloat(), station!!.longitude.toFloat()))
            routePlanningParam.to(Location(address!!.lat.toFloat(), address!!.lng.toFloat()))
        } else {
            routePlanningParam.from(Location(address!!.lat.toFloat(), address!!.lng.toFloat()))
            routePlanningParam.to(Location(station!!.latitude.toFloat(), station!!.longitude.toFloat()))
        }
        val tencentSearch = TencentSearch(this)
        tencentSearch.getDirection(routePlanningParam, object : HttpResponseListener {
            override fun onSuccess(statusCode: Int, result: BaseObject?) {
                if (result != null) {
                    // The listener hands the result to handler, so the text view is only updated
                    // on the thread that created handler, which here is the main thread, where the
                    // activity is built.
                    val msg = handler.obtainMessage()
                    msg.what = 30
                    msg.obj = result
                    handler.sendMessage(msg)
                }
            }

            // A failed route is only logged, and estimate_tv_travel keeps its layout text.
            override fun onFailure(statusCode: Int, errorMsg: String?, throwable: Throwable?) {
                Log.e(className, "onFailure$errorMsg")
            }
        })
    }

    /**
     * Handles message 30 only, the code requestRoute posts. Any other what value is ignored.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                30 -> {
                    val obj = msg.obj as DrivingResultObject
                    if (obj.result != null) {
                        val routeList = obj.result.routes
                        if (routeList != null && routeList.size > 0) {
                            // Only the first route is shown. A missing result or an empty route
                            // list leaves the text unchanged.
                            val route = routeList[0]
                            val duration = route.duration.toInt()
                            // route.distance is divided by 1000 and then formatted to one decimal
                            // place for the kilometre figure.
                            val distance = StringUtil.formatDecimal((route.distance / 1000).toDouble(), 1)
                            val textView = findViewById<TextView>(R.id.estimate_tv_travel)
                            textView.text = "预计时长${duration}分钟 行驶${distance}公里"
                        }
                    }
                }
            }
        }
    }

    private fun readIntentExtras() {
        // Each extra is cast to a nullable type, so a missing key gives null rather than an
        // exception.
        calendarDate = intent?.extras?.get("CalendarDate") as CalendarDate?
        time = intent.getStringExtra("time")
        city = intent?.extras?.get("city") as UnifiedBase?
        address = intent?.extras?.get("address") as PreAddress?
        productId = intent.getIntExtra("product_id", -1)
        station = intent?.extras?.get("station") as UnifiedBase?
        contact = intent?.extras?.get("contact") as CommonContact?
        flightNo = intent?.getStringExtra("flight_no")
        planeDate = intent?.extras?.get("CalendarDate_Plane") as CalendarDate?
        isSpecialService = intent.getBooleanExtra("isSpecialService", false)
        // -1 is the default given to getIntExtra above, so a launch without product_id closes the
        // screen.
        if (productId == -1) {
            finish()
        }
    }

    private fun initViews() {
        toolbarLayout.setTitle("选择车型", this)
        // The car list scrolls vertically. The tab strip below uses a horizontal, non-reversed
        // layout.
        findViewById<RecyclerView>(R.id.recycle_car_type).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycle_car_type_tab).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        chooseCarAdapter = ChooseCarAdapter(carTypeList)
        tabAdapter = ChooseCarTabAdapter(tabEstimates)
        findViewById<RecyclerView>(R.id.recycle_car_type).adapter = chooseCarAdapter
        findViewById<RecyclerView>(R.id.recycle_car_type_tab).adapter = tabAdapter
    }

    /**
     * Only the toolbar's left icon is handled, and it closes the screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.boling.enterprisehouse100.R.id.toolbar_iv_left -> finish()
    }

    }

    /**
     * onSuccess and onError both switch between the empty-message view and the head layout, so
     * only one of the two is visible after a reply.
     */
    private fun requestCarTypes() {
        HttpRequests.post(ApiUrls.CAR_ESTIMATES)
                .tag(requestTag)
                .upJson(buildRequestJson())
                .execute(object : JsonCallback<ResultResponse<List<Estimate>>>(this@EstimateActivity, "") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<List<Estimate>>>) {
                        var lists: List<Estimate>? = response.body().data
                        // With isSpecialService set, only estimates whose specialLine is true are
                        // kept. A null list stays null.
                        if (isSpecialService) {
                            lists = lists
                                    ?.filter { it.specialLine }
                        }
                        if (lists == null || lists.isEmpty()) {
                            val textView: TextView = findViewById(R.id.car_type_tv_empty)
                            textView.text = "查询不到可用车型哦(⊙﹏⊙)"
                            textView.visibility = View.VISIBLE
                            val linearLayout: LinearLayout = findViewById(R.id.head)
                            linearLayout.visibility = View.GONE
                        } else {
                            val textView: TextView = findViewById(R.id.car_type_tv_empty)
                            textView.visibility = View.GONE
                            val linearLayout: LinearLayout = findViewById(R.id.head)
                            linearLayout.visibility = View.VISIBLE
                        }
                        // Cleared before the null check, so a null reply leaves no estimates from
                        // an earlier reply behind.
                        allEstimates.clear()
                        if (lists == null) return
                        allEstimates.addAll(lists)
                        // An empty list skips grouping, so tabEstimates and carTypeList keep what
                        // they held before.
                        if (lists.isNotEmpty()) {
                            groupCarTypes(lists)
                        }
                    }

                    override fun onError(response: HttpResponse<ResultResponse<List<Estimate>>>) {
                        val textView: TextView = findViewById(R.id.car_type_tv_empty)
                        // A 200 code here means the HTTP call went through but the callback still
                        // failed, so the "no car types" text is shown. Any other code shows the
                        // network-error text.
                        if (response.code() == 200) {
                            textView.text = "查询不到可用车型哦(⊙﹏⊙)"
                        } else {
                            textView.text = "网络出错了ಥ_ಥ"
                        }
                        textView.visibility = View.VISIBLE
                        val linearLayout: LinearLayout = findViewById(R.id.head)
                        linearLayout.visibility = View.GONE
                    }
                })
    }

    /**
     * groupBy keeps the order in which each carTypeId first appears, and each tab is the first
     * estimate of its group. Example: types [A, B, A] give the tabs [A₁, B]. The first tab is
     * marked selected and its rows are loaded at once.
     */
    private fun groupCarTypes(estimates: List<Estimate>) {
        val tabs = estimates
                .groupBy { it.carTypeId }
                .map { it.value[0] }
        if (tabs.isNotEmpty()) {
            tabs[0].isSelect = true
            tabEstimates.clear()
            tabEstimates.addAll(tabs)
            tabAdapter.notifyDataSetChanged()
            selectCarType(tabs[0])
        }
    }

    /**
     * Loads every estimate that shares item's carTypeId, sorted by ascending price. For example,
     * prices 80, 50, 65 show as 50, 65, 80. The seat and baggage counts come from item alone.
     */
    fun selectCarType(item: Estimate) {
        carTypeList.clear()
        carTypeList.addAll(allEstimates
                .filter { it.carTypeId == item.carTypeId }
                .sortedWith(PriceComparator()))
        chooseCarAdapter?.notifyDataSetChanged()
        val textView: TextView = findViewById(R.id.tv_people_num)
        textView.text = "x ${item.seats}"
        val textView2: TextView = findViewById(R.id.tv_xinglixiang_num)
        textView2.text = "x ${item.baggages}"
    }

    /**
     * Each argument is cast to Estimate, so the comparator only works on Estimate lists.
     * compareValues ranks a null price below any non-null price.
     */
    class PriceComparator<T> : Comparator<T> {
        override fun compare(lhs: T, rhs: T): Int {
            return compareValues((lhs as Estimate).price, (rhs as Estimate).price)
        }
    }

    /**
     * The window is 60 × 60 × 1000 = 3,600,000 ms. When DateTimeUtil returns status 1 for time
     * within that window, the full-charge cancellation warning is shown before continuing.
     * Otherwise the order screen opens directly.
     */
    fun onEstimateChosen(estimate: Estimate) {
        if (DateTimeUtil.getTimeStatus(time, "yyyy-MM-dd HH:mm", 60 * 60 * 1000) == 1) {
            showConfirmDialog("距离您用车的时间不足1小时，若取消订单将收取全额费用","取消","确认" ,estimate)
        } else {
            startOrderActivity(estimate)
        }
    }

    /**
     * Passes on the same extra keys readIntentExtras reads, plus the chosen estimate under
     * "Estimate" and approve_flow_order_id. Null values are passed as they are.
     */
    private fun startOrderActivity(estimate: Estimate) {
        val intent = Intent(this, EstimateOrderActivity::class.java)
        intent.putExtra("CalendarDate_Plane", planeDate as Serializable?)
        intent.putExtra("CalendarDate", calendarDate as Serializable?)
        intent.putExtra("time", time)
        intent.putExtra("city", city as Serializable?)
        intent.putExtra("address", address as Serializable?)
        intent.putExtra("product_id", productId)
        intent.putExtra("station", station as Serializable?)
        intent.putExtra("Estimate", estimate as Serializable?)
        intent.putExtra("flight_no", flightNo)
        intent.putExtra("contact", contact as Serializable?)
        intent.putExtra("approve_flow_order_id", approve_flow_order_id as Serializable?)
        startActivity(intent)
    }

    /**
     * A single stateless instance, shared by every confirmation dialog, that only closes the
     * dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * The left button only closes the dialog. The right button closes it and then opens the order
     * screen with the given estimate.
     */
    protected fun showConfirmDialog(
            mes: String,
            left: String,
            right: String,
            estimate: Estimate) {
        DialogUtil.showDialog(this, mes, left, right, DismissClickListener, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                startOrderActivity(estimate)
            }
        })
    }

}
