/*
 * Shows a paged hotel list for one city and date range, loaded from the server with filters chosen
 * in four drop-down popups: price and star, subway station, brand, and sort order. onCreate reads
 * the launching intent into fields, builds the adapters, then starts the brand, station and first
 * hotel-page requests. Every filter confirmation, pull-to-refresh and retry ends in loadHotelPage,
 * which rebuilds the whole query from the shared fields (min, max, curScreen, order, keyword,
 * brand selections, dates) at the moment it is called. Hotels handed over from a search are pinned
 * at the top of the list, and their duplicates are dropped from server pages. A broadcast receiver
 * keeps collected flags in step with other screens, and results for request codes 200 and 300
 * bring back new dates.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.app.StatusFlags
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.common.popup.SimplePopup
import com.elrevex.enterprisehouse100.flight.city.bean.City
import com.elrevex.enterprisehouse100.hotel.adapter.ClassifySelectAdapter
import com.elrevex.enterprisehouse100.hotel.adapter.HotelItemEntity
import com.elrevex.enterprisehouse100.hotel.adapter.HotelScreenAdapter
import com.elrevex.enterprisehouse100.hotel.adapter.MultipleItemQuickAdapter
import com.elrevex.enterprisehouse100.hotel.adapter.ProductBrandAdapter
import com.elrevex.enterprisehouse100.hotel.adapter.RailWayLineAdapter
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean
import com.elrevex.enterprisehouse100.hotel.bean.adapterbean.RailWayStationBean
import com.elrevex.enterprisehouse100.hotel.util.ContactHelper
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomTextUtil
import com.elrevex.enterprisehouse100.hotel.wight.RangeSeekBar
import com.elrevex.enterprisehouse100.hotel.wight.SelectView
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.OkGo
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.http.okgo.request.base.Request
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher
import com.elrevex.enterprisehouse100.util.KeyboardUtil
import com.elrevex.enterprisehouse100.util.PreferenceStore
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.MyGridView
import com.elrevex.enterprisehouse100.view.calendar.CalendarConfig
import kotlinx.android.synthetic.main.activity_hotel_service2.*
import java.io.Serializable
import java.util.ArrayList
import java.util.regex.Pattern

/**
 * 酒店列表界面
 */
class HotelServiceActivity : BaseActivity(), View.OnClickListener, SimplePopup.OnViewReadyListener {

    /**
     * Built on first use, which is registerMarkReceiver in onCreate, and unregistered in
     * onDestroy, so it only updates hotelList while this activity exists.
     */
    private val markStatusChangeReceiver: MarkStausChangeReceiver by lazy {
        MarkStausChangeReceiver()
    }


    /**
     * Inflated against the recycler's parent without attaching it, so it gets that parent's layout
     * params but stays out of the hierarchy until the adapter uses it. It is set as the adapter's
     * empty view when a successful load leaves hotelList with no entries, and tapping it reloads
     * page 1.
     */
    private val notDataView: View by lazy {
        this.layoutInflater
                .inflate(R.layout.empty_view, hotel_service_recycle.parent as ViewGroup, false)
    }
    /**
     * Set as the adapter's empty view by showLoadError after a failed request or a non-success
     * response code; tapping it reloads page 1.
     */
    private val errorView: View by lazy {
        this.layoutInflater
                .inflate(R.layout.error_view, hotel_service_recycle.parent as ViewGroup, false)
    }
    /**
     * Added as a list header only when isFromGuangjiaohui is set in setupViews; otherwise it is
     * never inflated.
     */
    private val topView: View by lazy {
        this.layoutInflater
                .inflate(R.layout.top_view, hotel_service_recycle.parent as ViewGroup, false)
    }
    /**
     * Each popup is built lazily on first access and registers this activity as its view-ready
     * listener, so onViewReady receives this layout id and wires the popup's controls.
     */
    private val filterPop: SimplePopup by lazy {
        SimplePopup.Builder(this).setContentView(R.layout.pop_hotel_screen_content)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnViewReadyListener(this@HotelServiceActivity).setFocusable(false).create()
    }
    /**
     * Holds the brand grid; its selections are read by buildQueryParams through
     * brandAdapter.selectedPositions.
     */
    private val brandPop: SimplePopup by lazy {
        SimplePopup.Builder(this).setContentView(R.layout.pop_hotel_brand)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnViewReadyListener(this@HotelServiceActivity).setFocusable(false).create()
    }
    /**
     * Holds the five sort options; updateSortVisibility also reads its content view, which builds
     * this popup on the first successful non-empty load even if the user never opened it.
     */
    private val sortPop: SimplePopup by lazy {
        SimplePopup.Builder(this).setContentView(R.layout.pop_hotel_sort)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnViewReadyListener(this@HotelServiceActivity).setFocusable(false).create()
    }

    /**
     * Holds the two-column line and station picker; the chosen station becomes the keyword sent
     * with the next request.
     */
    private val railwayPop: SimplePopup by lazy {
        SimplePopup.Builder(this).setContentView(R.layout.pop_choose_railway_station)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnViewReadyListener(this@HotelServiceActivity).setFocusable(false).create()
    }

    /**
     * When set, up to three of its hotels are pinned at the top of the list by
     * buildFromSearchHotels; the clear button sets it back to null.
     */
    private var searchHotel: HotelItemBean? = null//从搜索传过来的酒店
    /**
     * True only when both coordinates from the intent are non-zero and isfromAddress is false. It
     * is passed to the adapter at construction, set false when a station keyword is confirmed, and
     * decides the distance label in openHotelDetail.
     */
    private var hasLocation: Boolean = false//判断是否有地理位置
    private lateinit var adapter: MultipleItemQuickAdapter
    private lateinit var brandAdapter: ProductBrandAdapter
    private lateinit var railwayAdapter: RailWayLineAdapter
    private lateinit var railwayMoreAdapter: ClassifySelectAdapter

    /**
     * Index of the subway line preselected when the station popup is built; -1 would select the
     * first line instead.
     */
    private var fullCheckedPos: Int = 0
    /**
     * Name of the station last tapped in the right-hand list of the station popup.
     */
    private var streetName: String? = null

    //是否来自广交会
    private var isFromGuangjiaohui = false

    /**
     * Tag attached to every hotel-list request; built from the runtime class's simple name.
     */
    private val TAG_HOTEL_LIST = javaClass.simpleName + "_hotel_service_list"
    /**
     * Tag attached to the brand request.
     */
    private val TAG_HOTEL_BRAND = javaClass.simpleName + "_hotel_service_brand"

    /**
     * Tag attached to the subway-line request.
     */
    private val TAG_SEARCH_RAILWAY = javaClass.simpleName + "_hotel_railway_searchv2"

    /**
     * The list handed to the adapter at construction. It is only changed in place (clear, addAll,
     * flag updates), and each change is followed by notifyDataSetChanged.
     */
    private val hotelList: ArrayList<HotelItemEntity> = ArrayList()
    /**
     * Lower price bound, sent as min_price; reset to 0 by the filter popup's reset button.
     */
    private var min: Float = 0.0f
    /**
     * Upper price bound. 1000 means no upper limit: buildQueryParams sends 1000000 for it, so a
     * max of 1000 gives max_price=1000000 while 800 gives max_price=800.0.
     */
    private var max: Float = 1000F
    /**
     * Page that the next load-more request asks for. A successful page-1 load sets it to 2 and
     * each successful later page adds 1. A failure leaves it unchanged, so the next load-more asks
     * for the same page again.
     */
    private var page = 1
    /**
     * Index of the chosen sort option in the sort popup's list (recommand, priceAsc, priceDesc,
     * distance, score). It is sent as the order parameter unless it is -1.
     */
    internal var order: Int = 0//排序筛选
    /**
     * Check-in date; readIntentExtras assigns it from the intent or a new CalendarDate before any
     * view or request reads it.
     */
    private lateinit var startDate: CalendarDate
    /**
     * Check-out date; refreshDateViews moves it to the day after startDate whenever it is not
     * later than startDate.
     */
    private lateinit var endDate: CalendarDate

    /**
     * Must be set from the intent before loadAllData runs, because the brand, station and hotel
     * requests all dereference it with !!.
     */
    private var city: City? = null
    private var keyword: String? = null

    /**
     * -1 when the intent has no approval id. Any other value disables the date and mark controls
     * in onCreate and is forwarded to the detail, mark and search screens.
     */
    private var approve_flow_order_id: Int = 0//审批单id
    /**
     * 0.0 stands for no coordinate. The location parameter is sent only when both longitude and
     * latitude are non-zero.
     */
    private var longitude: Double = 0.0
    private var latitude: Double = 0.0

    /**
     * Checked states of the star grid. They are taken from the intent, restored into the star
     * adapter when the filter popup is built, and returned in finishWithResult.
     */
    private var boolList: BooleanArray? = null
    /**
     * When true, the keyword is left out of the query and hasLocation is forced false.
     */
    private var isfromAddress = false
    /**
     * Used only in openHotelDetail: with a location and a keyword, it switches the distance label
     * from the user's position to the keyword.
     */
    private var isfromDetail = false
    private var isfromSearch = false


    /**
     * The order of steps matters. setContentView must come before readIntentExtras, which writes
     * the date text views. readIntentExtras must come before setupViews, which needs keyword,
     * hasLocation and isFromGuangjiaohui. setupViews must come before loadAllData, whose callbacks
     * fill the adapters it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar and navigation bar colour setters on Window exist only from API 21, so
        // older devices keep their default colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.statusBarColor = resources.getColor(R.color.button_normal_black)
            window.navigationBarColor = resources.getColor(R.color.button_normal_black)
        }
        setContentView(R.layout.activity_hotel_service2)
        readIntentExtras()
        setupViews()
        loadAllData()
        // Any approval id other than the -1 default locks the dates and the mark button for this
        // screen.
        if (approve_flow_order_id != -1) {
            ll_hotel_service_date!!.isEnabled = false
            hotel_service_img_mark!!.isEnabled = false
        }
        registerMarkReceiver()
    }

    /**
     * Starts three independent requests. Nothing orders their completion, so the brand and station
     * lists may arrive after the first hotel page.
     */
    private fun loadAllData() {
        loadBrands()
        loadRailwayStations()
        loadHotelPage(1)
    }

    /**
     * Listens for broadcasts with this exact action string; MarkStausChangeReceiver then updates
     * collected flags in hotelList.
     */
    private fun registerMarkReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.elrevex.enterprisehouse100.MarkStausChangeReceiver")
        this.registerReceiver(markStatusChangeReceiver, filter)
    }

    /**
     * Fetches the subway lines for the city's short name. On success it reorders them for the left
     * list of the station popup, or hides the station tab when no usable lines come back.
     */
    private fun loadRailwayStations() {
        OkGo.get<RailWayStationBean>(ApiUrls.SUBWAYS + city!!.short_name).tag(TAG_SEARCH_RAILWAY).execute(object : JsonCallback<RailWayStationBean>(this) {
            override fun onSuccess(response: Response<RailWayStationBean>) {
                val data = response.body().data
                val railwayLines = data.lines

                // An empty line list and a first line whose name equals the fixed text below both
                // hide the station tab. In those cases the adapter keeps its initial empty list.
                if (railwayLines.isNotEmpty()) {
                    if (railwayLines[0].line != "该城市暂未开通地铁服务") {
                        // Splits out the two lines named in the filter and appends them after all
                        // other lines; filter keeps the order inside each group, so [A, 磁悬浮, B]
                        // becomes [A, B, 磁悬浮].
                        val qianyuan = railwayLines.filter { it.line == "浦江线" || it.line == "磁悬浮" }
                        val subway = railwayLines.filter { it.line != "浦江线" && it.line != "磁悬浮" }
                        railwayAdapter.setLines(subway + qianyuan)
                    }else{
                        hotel_service_rl_tab_railway.visibility = View.GONE
                    }
                }else{
                    hotel_service_rl_tab_railway.visibility = View.GONE
                }
            }

            // Shows the request exception's message in an alert with a single dismiss button.
            override fun onError(response: Response<RailWayStationBean>) {
                DialogUtil.showAlert(this@HotelServiceActivity, response.exception.message, "我知道了")
            }

        })
    }

    /**
     * Requests the brand names for the city. The body is cast to ResultResponse and its data to a
     * list of strings; a null or empty list leaves the brand adapter as it was, and errors are
     * ignored.
     */
    private fun loadBrands() {
        OkGo.get<Any>(ApiUrls.HOTEL_BRANDS + "?city=" + city!!.short_name).tag(TAG_HOTEL_BRAND).execute(object : JsonCallback<Any>(this, "") {
            override fun onSuccess(response: Response<Any>) {
                val data = (response.body() as ResultResponse<*>).data as List<String>?
                if (data != null && data.isNotEmpty()) {
                    brandAdapter.setBrands(data)
                }
            }

            override fun onError(response: Response<Any>) {}
        })
    }

    /**
     * Pairs with registerMarkReceiver in onCreate, so every activity instance that registered the
     * receiver also removes it.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.unregisterReceiver(markStatusChangeReceiver)
    }

    /**
     * Copies every launch option into fields, fills in defaults for missing ones, and finally
     * normalises and shows the dates. It needs the content view to be set already.
     */
    private fun readIntentExtras() {
        if (intent.extras != null && intent.hasExtra("start_calendar")) {
            // The safe cast followed by !! means a value of another type under this key throws
            // here instead of falling through to the default below.
            startDate = (intent.extras!!.getSerializable("start_calendar") as? CalendarDate)!!
        }
        // isInitialized is false only when the extra was absent, so this supplies a default
        // CalendarDate in that case.
        if (!this::startDate.isInitialized) {
            startDate = CalendarDate()
        }

        if (intent.extras != null && intent.hasExtra("end_calendar")) {
            endDate = (intent.extras!!.getSerializable("end_calendar") as? CalendarDate)!!
        }
        if (!this::endDate.isInitialized) {
            endDate = CalendarDate()
        }
        endDate.day + 1

        // The caller must pass a City under "city"; a null here fails the non-null cast and stops
        // the activity.
        city = intent.extras?.get("city") as City
        searchHotel = intent.extras?.get("from_search_hotel") as HotelItemBean?
        keyword = intent.getStringExtra("keyword")
        // Star filter as comma-separated values, kept in the companion object. A single leading
        // comma is removed, so ",3,4" becomes "3,4".
        curScreen = intent.getStringExtra("cur_screen")
        if (StringUtil.isNotEmpty(curScreen) && curScreen[0] == ',') {
            curScreen = curScreen.substring(1)
        }

        boolList = intent.getBooleanArrayExtra("isCheckedLists")
        isfromAddress = intent.getBooleanExtra("isFromAddress", false)
        isfromDetail = intent.getBooleanExtra("isFromDetail", false)
        isfromSearch = intent.getBooleanExtra("isFromSearch", false)
        isFromGuangjiaohui = intent.getBooleanExtra("isFromGuangjiaohui",false)
        // Defaults match the field initialisers, so a missing extra means no price restriction.
        min = intent.getFloatExtra("min", 0.0f)
        max = intent.getFloatExtra("max", 1000F)
        approve_flow_order_id = intent.getIntExtra("approve_flow_order_id", -1)

        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        // Both coordinates must be non-zero; a point with either value exactly 0.0 counts as no
        // location.
        if (latitude != 0.0 && longitude != 0.0) {
            hasLocation = true
        }
        // Coming from an address choice overrides the coordinate check, whatever coordinates
        // arrived.
        if (isfromAddress) {
            hasLocation = false
        }
        // Runs after both dates are assigned, so an end date not after the start date is corrected
        // before the first request reads it.
        refreshDateViews()
    }

    /**
     * Creates the adapters and listeners. It must run before loadAllData because the request
     * callbacks and buildQueryParams use adapter, brandAdapter and railwayAdapter.
     */
    private fun setupViews() {
        hotel_service_recycle.layoutManager = LinearLayoutManager(this)
        // Pull-to-refresh always restarts from page 1, while load-more asks for the page held in
        // the page field.
        hotel_service_smart_refresh.setOnRefreshListener {
            loadHotelPage(1)
        }
        hotel_service_smart_refresh.setOnLoadMoreListener {
            loadHotelPage(page)
        }
        // Pinned search hotels go in before the adapter is built, so they show even before the
        // first server page arrives.
        hotelList.addAll(buildFromSearchHotels())
        adapter = MultipleItemQuickAdapter(hotelList, keyword, hasLocation)
        brandAdapter = ProductBrandAdapter(this, ArrayList())
        railwayAdapter = RailWayLineAdapter(this, ArrayList())
        railwayMoreAdapter = ClassifySelectAdapter(this)
        hotel_service_recycle?.adapter = adapter

        if (StringUtil.isNotEmpty(keyword)) {
            et_hotel_search_.setText(keyword)
            iv_clear.visibility = View.VISIBLE
        } else {
            iv_clear.visibility = View.GONE
        }
        // Both placeholder views retry the first page when tapped.
        errorView.setOnClickListener { reloadFirstPage() }
        notDataView.setOnClickListener { reloadFirstPage() }


        // All of these clicks are routed through onClick below by view id.
        et_hotel_search_.setOnClickListener(this)
        iv_clear.setOnClickListener(this)
        iv_hotel_search_back.setOnClickListener(this)
        ll_hotel_service_date.setOnClickListener(this)
        hotel_service_img_mark.setOnClickListener(this)
        hotel_service_rl_tab_filter.setOnClickListener(this)
        hotel_service_rl_tab_railway.setOnClickListener(this)
        hotel_service_rl_tab_brand.setOnClickListener(this)
        hotel_service_rl_tab_sort.setOnClickListener(this)
        btn_found_less_price.setOnClickListener(this)
        // In this mode the search bar is replaced by a title and the top view becomes the list
        // header; buildQueryParams also switches to a fixed tag and city.
        if (isFromGuangjiaohui){//广交会
            adapter.addHeaderView(topView)
            rl_seach_view.visibility = View.GONE
            tv_toolbar_title.visibility = View.VISIBLE
        }else{
            rl_seach_view.visibility = View.VISIBLE
            tv_toolbar_title.visibility = View.GONE
        }
    }

    private fun reloadFirstPage() {
        loadHotelPage(1)
    }

    /**
     * Receives the content view of whichever popup is ready and wires its controls by layout id.
     * The four branches match the four lazy popups, and each sure button ends in reloadFirstPage.
     */
    override fun onViewReady(view: View, layoutResId: Int) {
        when (layoutResId) {
            R.layout.pop_choose_railway_station -> {
                val railwayMainList = view.findViewById<View>(R.id.classify_mainlist) as ListView
                val railwayMoreList = view.findViewById<View>(R.id.classify_morelist) as ListView
                val clear = view.findViewById<View>(R.id.hotel_service_tv_clear_railway) as TextView
                val sure = view.findViewById<View>(R.id.hotel_service_tv_railway_sure) as TextView

                railwayMainList.adapter = railwayAdapter
                railwayMoreList.adapter = railwayMoreAdapter

                // Restores the remembered line and shows its stations, but only when lines have
                // already arrived from loadRailwayStations.
                if (fullCheckedPos != -1) {
                    railwayAdapter.setSelectedIndex(fullCheckedPos)
                    if (railwayAdapter.lines.isNotEmpty()) {
                        val stations = railwayAdapter.lines[fullCheckedPos].getStations()
                        showStations(stations)
                    }
                } else {//默认选中第一条线路
                    if (railwayAdapter.lines.size > 0) {
                        railwayAdapter.setSelectedIndex(0)
                        if (railwayAdapter.lines.isNotEmpty()) {
                            val stations = railwayAdapter.lines[0].getStations()
                            showStations(stations)
                        }
                    }
                }
                // Tapping a line on the left highlights it and replaces the right-hand list with
                // that line's stations.
                railwayMainList.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                        //左侧列表
                        railwayAdapter.setSelectedIndex(position)
                        val stations = railwayAdapter.lines[position].getStations()
                        showStations(stations)
                    }
                }
                // Tapping a station makes its name the keyword, but no request is sent until the
                // sure button is pressed.
                railwayMoreList.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                        //右侧列表
                        val selectedCheckedPos = position
                        streetName = railwayMoreAdapter.getItems()[selectedCheckedPos]
                        railwayMoreAdapter.setSelection(true, position, streetName)
                        keyword = railwayMoreAdapter.getItem(selectedCheckedPos) as String
                    }
                }
                clear.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        // Clearing removes the station selection and goes back to the first line.
                        // It reads stations only when lines exist.
                        railwayMoreAdapter.setSelection(true, -1, "")
                        railwayAdapter.setSelectedIndex(0)
                        if (railwayAdapter.lines.isNotEmpty()) {
                            val stations = railwayAdapter.lines[0].getStations()
                            showStations(stations)
                        }
                        keyword = ""
                    }
                })

                // reloadFirstPage builds its query at once, so the request already carries the
                // chosen keyword. The adapter update after it switches the highlight: a station
                // keyword turns off location display, while an empty keyword turns it back on.
                sure.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        reloadFirstPage()
                        if (StringUtil.isNotEmpty(keyword)) {
                            hasLocation = false
                            adapter.updateKeyword(keyword!!, false)
                        } else {
                            adapter.updateKeyword("",true)
                        }
                        railwayPop.dismiss()
                    }
                })
            }
            // Brand selections live in brandAdapter. Clear only empties the selection, and nothing
            // is requested until sure is pressed.
            R.layout.pop_hotel_brand -> {
                val brandGrid = view.findViewById<View>(R.id.hotel_service_gv_brands) as GridView
                val clear = view.findViewById<View>(R.id.hotel_service_tv_clear_brand) as TextView
                val sure = view.findViewById<View>(R.id.hotel_service_tv_brand_sure) as TextView

                brandGrid.adapter = brandAdapter
                clear.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        brandAdapter.clearSelection()
                    }
                })
                sure.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        brandPop.dismiss()
                        reloadFirstPage()
                    }
                })
            }
            // Builds a new star adapter each time this branch runs, restores the previous star
            // states, and keeps the price bar and the two text fields in step with min and max.
            R.layout.pop_hotel_screen_content -> {

                val gridview = view.findViewById<View>(R.id.hotel_srceen_fl_star) as MyGridView
                val bar =  view.findViewById<View>(R.id.hotel_screen_rsb_price) as RangeSeekBar
                val reset = view.findViewById<View>(R.id.hotel_srceen_tv_reset) as TextView
                val sure = view.findViewById<View>(R.id.hotel_srceen_tv_sure) as TextView
                val et_min = view.findViewById<View>(R.id.hotel_screen_et_min) as EditText
                val et_max = view.findViewById<View>(R.id.hotel_screen_et_max) as EditText
                val starAdapter = HotelScreenAdapter(this)
                gridview.adapter = starAdapter

                // Restores the star states that came in with the launching intent.
                if (boolList != null) {
                    starAdapter.setCheckedStates(boolList)
                }
                // The text fields are filled only when both bounds differ from their defaults. For
                // example, min 200 with max 1000 leaves both fields empty even though the bar
                // shows 200 to 1000.
                if (min != 0.0f && max != 1000F) {
                    et_min.setText(min.toInt().toString() + "")
                    et_max.setText(max.toInt().toString() + "")
                }
                bar.setRange(min, max)
                // Reset returns the price to 0–1000, sets curScreen to "-1" (which
                // buildQueryParams treats as no star filter), empties both fields and clears the
                // stars, without sending a request.
                reset.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        min = 0.0f
                        max = 1000F
                        bar.setRange(min, max)
                        curScreen = "-1"
                        et_min.setText("")
                        et_max.setText("")
                        starAdapter.reset()
                    }
                })
                // Sends a first-page request built from the current min, max, curScreen and other
                // fields.
                sure.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        filterPop.dismiss()
                        reloadFirstPage()
                    }
                })
                // 拖动价格条时同步到输入框，输入框的监听再更新 min / max
                bar.setOnRangeChangedListener { _, leftValue, rightValue, isFromUser ->
                    if (isFromUser) {
                        // Setting the text here fires the TextWatchers below, which write the
                        // values back into min and max.
                        et_min.setText(leftValue.toInt().toString())
                        et_max.setText(rightValue.toInt().toString())
                    }
                }
                et_min.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }

                    // Only digit-only text changes min, and values of 1000 or more clamp to 1000,
                    // so "1500" gives min 1000. Empty text matches the pattern but is skipped, so
                    // clearing the field keeps the previous min; text such as "12a" is ignored.
                    override fun afterTextChanged(s: Editable?) {
                        if (s != null) {
                            var num = s.toString()
                            if (Pattern.matches("^[0-9]*$", num)) {
                                if (num != "") {
                                    if (num.toFloat() >= 1000) {
                                        min = 1000F
                                    } else {
                                        min = num.toFloat()
                                    }
                                    bar.setRange(min, max)
                                }
                            }
                        }
                    }

                })
                et_max.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    // Same rules as the min field: digit-only, non-empty text sets max, clamped to
                    // 1000. For example, "800" gives max 800, and "1000" gives max 1000, which the
                    // query sends as 1000000.
                    override fun afterTextChanged(s: Editable?) {
                        if (s != null) {
                            var num = s.toString()
                            if (Pattern.matches("^[0-9]*$", num)) {
                                if (num != "") {
                                    if (s.toString().toFloat() >= 1000) {
                                        max = 1000F
                                    } else {
                                        max = s.toString().toFloat()
                                    }
                                    bar.setRange(min, max)
                                }
                            }
                            // This text fails the digit check above, so max keeps its value and
                            // only the bar is widened to 1000.
                            if (num == "不限") {
                                bar.setRange(min, 1000F)
                            }
                        }
                    }

                })
            }
            // Marks the option matching the current order, then makes each option set order to its
            // own index and reload.
            R.layout.pop_hotel_sort -> {
                val recommand = view.findViewById<View>(R.id.sv_order_recommand) as SelectView
                val priceAsc = view.findViewById<View>(R.id.sv_order_dijia) as SelectView
                val priceDesc = view.findViewById<View>(R.id.sv_order_gaojia) as SelectView
                val distance = view.findViewById<View>(R.id.sv_order_distance) as SelectView
                val score = view.findViewById<View>(R.id.sv_order_haoping) as SelectView
                val selectViewList = arrayListOf(recommand, priceAsc, priceDesc, distance, score)

                // Order 0 marks both recommend and distance; updateSortVisibility leaves only one
                // of the two visible. Orders 1, 2 and 4 mark the option at that index, and order 3
                // marks only distance.
                if (order == 0) {
                    for (selectView in selectViewList) {
                        selectView.setSelect(false)
                    }
                    recommand.setSelect(true)
                    distance.setSelect(true)
                } else if (order == 1 || order == 2 || order == 4) {
                    // The post-increment compares before adding one, so order 2 marks the view at
                    // index 2 (priceDesc).
                    var index = 0
                    for (selectView in selectViewList) {
                        selectView.setSelect(index++ == order)
                    }
                } else if (order == 3) {
                    for (selectView in selectViewList) {
                        selectView.setSelect(false)
                    }
                    distance.setSelect(true)
                }

                // sortIndex is a fresh val on each pass, so each click listener captures its own
                // index rather than the changing loop counter.
                var index = 0
                for (selectView in selectViewList) {
                    val sortIndex = index
                    selectView.setOnClickListener {
                        order = sortIndex
                        updateSortSelection(selectViewList)
                    }
                    index++
                }
            }
        }
    }

    /**
     * Replaces the right-hand station list with the given names and redraws it.
     */
    private fun showStations(stations: List<String>) {
        railwayMoreAdapter.setItems(stations.toTypedArray())
        railwayMoreAdapter.notifyDataSetChanged()
    }

    /**
     * Marks only the view at the new order, closes the sort popup and reloads page 1 with the new
     * order.
     */
    internal fun updateSortSelection(selectViewList: ArrayList<SelectView>) {
        for (i in 0 until selectViewList.size) {
            selectViewList[i].setSelect(i == order)
        }
        sortPop.dismiss()
        reloadFirstPage()
    }

    /**
     * The keyboard is hidden for every click. Each tab toggles its own popup, and opening one
     * closes the other three and clears their tab highlights, so at most one filter popup is open
     * at a time.
     */
    override fun onClick(v: View) {
        KeyboardUtil.hideKeyboard(this)
        when (v.id) {
            R.id.hotel_service_rl_tab_filter -> {
                if (filterPop.isShowing) {
                    filterPop.dismiss()
                    hotel_service_rl_tab_filter.setSelect(false)
                } else {
                    hotel_service_rl_tab_filter.setSelect(true)
                    hotel_service_rl_tab_brand.setSelect(false)
                    hotel_service_rl_tab_sort.setSelect(false)
                    hotel_service_rl_tab_railway?.setSelect(false)

                    brandPop.dismiss()
                    sortPop.dismiss()
                    railwayPop.dismiss()
                    filterPop.showAsDropDown(hotel_service_rl_tab_filter)
                }
            }
            R.id.hotel_service_rl_tab_railway -> {
                if (railwayPop.isShowing) {
                    railwayPop.dismiss()
                    hotel_service_rl_tab_railway.setSelect(false)
                } else {
                    hotel_service_rl_tab_filter.setSelect(false)
                    hotel_service_rl_tab_brand.setSelect(false)
                    hotel_service_rl_tab_sort.setSelect(false)
                    hotel_service_rl_tab_railway.setSelect(true)

                    brandPop.dismiss()
                    sortPop.dismiss()
                    filterPop.dismiss()
                    railwayPop.showAsDropDown(hotel_service_rl_tab_railway)
                    railwayPop.update()
                }
            }
            R.id.hotel_service_rl_tab_brand -> {
                if (brandPop.isShowing) {
                    brandPop.dismiss()
                    hotel_service_rl_tab_brand.setSelect(false)
                } else {
                    hotel_service_rl_tab_filter.setSelect(false)
                    hotel_service_rl_tab_brand.setSelect(true)
                    hotel_service_rl_tab_sort.setSelect(false)
                    hotel_service_rl_tab_railway?.setSelect(false)

                    filterPop.dismiss()
                    sortPop.dismiss()
                    railwayPop.dismiss()
                    brandPop.showAsDropDown(hotel_service_rl_tab_brand)
                }
            }
            R.id.hotel_service_rl_tab_sort -> {
                if (sortPop.isShowing) {
                    sortPop.dismiss()
                    hotel_service_rl_tab_sort.setSelect(false)
                } else {
                    hotel_service_rl_tab_filter.setSelect(false)
                    hotel_service_rl_tab_brand.setSelect(false)
                    hotel_service_rl_tab_railway?.setSelect(false)
                    hotel_service_rl_tab_sort.setSelect(true)

                    filterPop.dismiss()
                    brandPop.dismiss()
                    railwayPop.dismiss()
                    sortPop.showAsDropDown(hotel_service_rl_tab_sort)
                }
            }
            R.id.ll_hotel_service_date -> openCalendar()
            // Clears the keyword, the text field and the pinned search hotels. autoRefresh then
            // starts the refresh whose listener, set in setupViews, loads page 1 without them.
            R.id.iv_clear -> {
                keyword = ""
                et_hotel_search_.setText("")
                searchHotel = null
                hotel_service_smart_refresh.autoRefresh()
            }
            // Going back returns the current dates and filters to the caller.
            R.id.iv_hotel_search_back -> finishWithResult()
            R.id.et_hotel_search_ -> openSearch()
            R.id.hotel_service_img_mark -> openMarkHotel()
            R.id.btn_found_less_price -> showLessPriceDialog()
        }
    }

    /**
     * Shows a two-button alert. Cancel only dismisses it, and the confirm button goes through
     * ContactHelper's call-permission check.
     */
    private fun showLessPriceDialog() {
        DialogUtil.showAlert(this, -1, "发现比示例商旅更低的价格？", "发现更低价格，请保留其他平台的价格截图并联系示例商旅人工客服，我们将人工帮您预定。", "取消", "联系人工客服", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, DialogInterface.OnClickListener { _, _ -> ContactHelper.checkCallPermission(this@HotelServiceActivity) })
    }

    /**
     * Opens the mark screen with the current dates, keyword and approval id; it starts without a
     * request code, so nothing comes back to onActivityResult.
     */
    private fun openMarkHotel() {
        val intent = Intent(this, MarkHotelActivity::class.java)
        intent.putExtra("start_calendar", startDate as Serializable)
        intent.putExtra("end_calendar", endDate as Serializable)
        intent.putExtra("keyword", keyword)
        intent.putExtra("approve_flow_order_id", approve_flow_order_id)
        startActivity(intent)
    }

    /**
     * Returns dates, star filter, star states and price bounds with RESULT_OK and then finishes.
     */
    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("start_calendar", startDate as Serializable)
        intent.putExtra("end_calendar", endDate as Serializable)
        intent.putExtra("cur_screen", curScreen)
        intent.putExtra("isCheckedLists", boolList)
        intent.putExtra("min", min)
        intent.putExtra("max", max)
        this.setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Opens the search screen with the city, dates, coordinates, star filter and approval id. This
     * activity is then finished through ActivityStack, and onActivityResult has no branch for code
     * 400.
     */
    private fun openSearch() {
        val intent = Intent(this, HotelSearchActivity::class.java)
        intent.putExtra("city", city as Serializable?)
        intent.putExtra("start_calendar", startDate as Serializable)
        intent.putExtra("end_calendar", endDate as Serializable)
        intent.putExtra("latitude", latitude)
        intent.putExtra("longitude", longitude)
        intent.putExtra("cur_screen", curScreen)

        intent.putExtra("approve_flow_order_id", approve_flow_order_id)
        startActivityForResult(intent, 400)

        ActivityStack.getInstance().finishActivity(this)
    }

    /**
     * Passes the current start and end dates as the preselected range. Request code 200 matches
     * the calendar branch in onActivityResult.
     */
    private fun openCalendar() {
        val list: ArrayList<CalendarDate> = ArrayList()
        list.add(startDate)
        list.add(endDate)
        CalendarSelectLauncher.startCalendarSelect(this, 360, 1, list, CalendarConfig.getDefaultConfig(), 200)
    }

    /**
     * Code 200 comes from the calendar and code 300 from the detail screen. Both branches
     * normalise and show the new dates and save them to preferences as JSON.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // The calendar returns a list of dates: the first becomes the start and the last the
            // end, so a list of three dates uses indices 0 and 2.
            val calendarList = data?.extras?.get("CalendarDate") as ArrayList<CalendarDate>
            startDate = calendarList[0]
            endDate = calendarList[calendarList.size - 1]
            refreshDateViews()

            PreferenceStore.saveHotelStartDate(this, JsonUtils.toJson(startDate))
            PreferenceStore.saveHotelEndDate(this, JsonUtils.toJson(endDate))
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            startDate = data?.getSerializableExtra("start_calendar") as CalendarDate
            endDate = data?.getSerializableExtra("end_calendar") as CalendarDate
            refreshDateViews()

            PreferenceStore.saveHotelStartDate(this, JsonUtils.toJson(startDate))
            PreferenceStore.saveHotelEndDate(this, JsonUtils.toJson(endDate))
        }
    }

    /**
     * When compare returns 1 or 0, the end date is rebuilt from the start date with its day plus
     * one. For example, a start and end both on the 10th become the 10th and the 11th. Both date
     * labels are then refreshed.
     */
    private fun refreshDateViews() {
        val compare = CalendarDate.compare(startDate, endDate)
        if (compare == 1 || compare == 0) {
            endDate = CalendarDate(startDate.year, startDate.month, startDate.day)
            endDate.day = startDate.day + 1
        }

        hotel_service_tv_start_time.text = startDate.MM_dd
        hotel_service_tv_end_time.text = endDate.MM_dd
    }

    /**
     * Opens the hotel's detail with a distance label. With a distance and a keyword, the label is
     * relative to the keyword, cut to five characters plus "...", unless a location exists and
     * isfromDetail is false, in which case it is relative to the user. For example, keyword
     * "ABCDEFG" with distance d gives "距离ABCDE...d". Without a keyword it is "距您" plus d, and
     * without a distance it is empty. Code 300 brings changed dates back.
     */
    fun openHotelDetail(hotelService: HotelItemBean.DataBean) {
        val intent = Intent(this, HotelDetailActivity::class.java)
        intent.putExtra("start_calendar", startDate as Serializable)
        intent.putExtra("end_calendar", endDate as Serializable)
        intent.putExtra("hotelIds", hotelService.id.toString() + "")
        var juli = ""
        val distance = HotelRoomTextUtil.formatDistance(hotelService.distance)
        if (distance != null && keyword != null) {
            if (hasLocation) {//有地理位置
                if (isfromDetail) {
                    if (keyword!!.length > 5) {
                        juli = "距离" + keyword!!.substring(0, 5) + "..." + distance
                    } else {
                        juli = "距离" + keyword!! + distance
                    }
                } else {
                    juli = "距您" + distance
                }
            } else {
                if (keyword!!.length > 5) {
                    juli = "距离" + keyword!!.substring(0, 5) + "..." + distance
                } else {
                    juli = "距离" + keyword!! + distance
                }
            }
        } else if (distance != null) {
            juli = "距您" + distance
        }
        intent.putExtra("juli", juli)
        intent.putExtra("approve_flow_order_id", approve_flow_order_id)
        startActivityForResult(intent, 300)
    }


    /**
     * Fetches one page of hotels. The query is built at call time from the current fields, and a
     * successful page 1 replaces the list while later pages are appended.
     */
    private fun loadHotelPage(pageNum: Int) {
        OkGo.get<HotelItemBean>(ApiUrls.HOTELS + buildQueryParams(pageNum)).tag(TAG_HOTEL_LIST).execute(
                object : JsonCallback<HotelItemBean>(this) {
                    override fun onStart(request: Request<HotelItemBean, out Request<*, *>>) {
                        super.onStart(request)
                        // Logs the full request URL, with every query parameter, when the request
                        // starts.
                        Log.e(className, "getData request url:" + request.url)
                    }

                    override fun onSuccess(response: Response<HotelItemBean>) {
                        // Any other code shows the server message and leaves the list as it was.
                        if (response.body().code == StatusFlags.successCode) {
                            // items is the server's hotel list for this page.
                            val items = response.body().data


                            // Entries for the pinned hotels, used only to match ids against this
                            // page.
                            val searchList = buildSearchHotelEntries()
                            val size = searchList.size

                            // For each pinned hotel, a server item with the same id passes on its
                            // isCollected flag and is removed from items, so the hotel is not
                            // listed twice. The loop checks each pinned entry against every item.
                            for (index in 0 until size) {
                                val iterator = items.iterator()
                                while (iterator.hasNext()) {//更新isCollected
                                    val hotelItem = iterator.next()
                                    if (hotelItem.id == searchList[index].data.id) {
                                        searchList[index].data.setCollected(hotelItem.isCollected)
                                        iterator.remove()
                                    }
                                }
                            }


                            // A successful first page rebuilds the list from the pinned hotels,
                            // sets the next load-more page to 2 and clears any earlier
                            // no-more-data state.
                            if (pageNum == 1) {
                                hotelList.clear()
                                hotelList.addAll(buildFromSearchHotels())//设置标记为从搜索页面过来
                                page = 2
                                hotel_service_smart_refresh.finishRefresh()
                                hotel_service_smart_refresh.resetNoMoreData()
                            } else {
                                // A later page only moves the page counter on and ends the
                                // load-more indicator.
                                page++
                                hotel_service_smart_refresh.finishLoadMore()
                            }
                            // Sort-option visibility is decided from the first hotel of each
                            // non-empty page; the remaining items, without pinned duplicates, are
                            // appended after the pinned ones.
                            if (items != null && items.size != 0) {
                                updateSortVisibility(items)
                                hotelList.addAll(toHotelEntries(items))
                            }
                            // The empty placeholder is set only when the list has no entries at
                            // all, counting pinned hotels.
                            if (hotelList.size == 0) {
                                adapter.setEmptyView(notDataView)
                            }
                            adapter.notifyDataSetChanged()
                        } else {
                            ToastUtil.show(this@HotelServiceActivity, response.body().message)
                            showLoadError(pageNum)
                        }
                    }

                    // Ends the indicator for this page, sets the error placeholder and shows the
                    // exception message.
                    override fun onError(response: Response<HotelItemBean>) {
                        showLoadError(pageNum)
                        DialogUtil.showAlert(this@HotelServiceActivity, response.exception.message, "我知道了")
                    }
                })

    }

    /**
     * Ends only the indicator matching the page that failed, so pull-to-refresh and load-more each
     * finish correctly.
     */
    private fun showLoadError(pageNum: Int) {
        if (pageNum == 1) {
            hotel_service_smart_refresh.finishRefresh()
        } else {
            hotel_service_smart_refresh.finishLoadMore()
        }
        adapter.setEmptyView(errorView)
    }

    /**
     * If the first hotel has no distance, the list has no location context. In that case the
     * distance sort is hidden and the recommend sort is shown; otherwise it is the other way
     * round. This reads sortPop's content view, so it builds that popup if it does not exist yet.
     */
    private fun updateSortVisibility(items: MutableList<HotelItemBean.DataBean>) {
        val distanceView = sortPop.contentView.findViewById<View>(R.id.sv_order_distance) as SelectView
        val recommendView = sortPop.contentView.findViewById<View>(R.id.sv_order_recommand) as SelectView
        if (items[0].distance == null) {
            distanceView.visibility = View.GONE
            recommendView.visibility = View.VISIBLE
        } else {
            distanceView.visibility = View.VISIBLE
            recommendView.visibility = View.GONE
        }
    }

    /**
     * Wraps server hotels as item type 2; pinned search hotels use type 1.
     */
    private fun toHotelEntries(items: List<HotelItemBean.DataBean>): List<HotelItemEntity> {
        val list = ArrayList<HotelItemEntity>()
        for (dataBean in items) {
            list.add(HotelItemEntity(2, dataBean))
        }
        return list
    }

    /**
     * Picks the pinned hotels: a search with 3 to 9 results gives its first three, 0 to 2 results
     * gives all of them, and 10 or more gives none. For example, 5 results give 3 entries and 12
     * give 0. Each chosen bean is flagged isFromSearch and wrapped as type 1.
     */
    private fun buildFromSearchHotels(): List<HotelItemEntity> {
        val list = ArrayList<HotelItemEntity>()
        searchHotel?.let { it ->
            val data = it.data
            val size = data.size

            if (3 <= size && 9 >= size) {
                for (i in 0..2) {
                    val dataBean = data[i]
                    dataBean.isFromSearch = true
                    list.add(HotelItemEntity(1, dataBean))
                }
            } else {
                if (data.size >= 0 && 2 >= data.size) {
                    for (i in 0 until data.size) {
                        val dataBean = data[i]
                        dataBean.isFromSearch = true
                        list.add(HotelItemEntity(1, dataBean))
                    }
                }
            }
            return list
        }
        return list
    }

    /**
     * Uses the same 3-to-9 and 0-to-2 rules as buildFromSearchHotels, but wraps the beans as type
     * 2 without setting any flag; loadHotelPage uses these entries only for id matching.
     */
    private fun buildSearchHotelEntries(): List<HotelItemEntity> {
        val list = ArrayList<HotelItemEntity>()
        searchHotel?.let { it ->
            val data = it.data
            val size = data.size

            if (3 <= size && 9 >= size) {
                for (i in 0..2) {
                    val dataBean = data[i]
                    list.add(HotelItemEntity(2, dataBean))
                }
            } else {
                if (data.size >= 0 && 2 >= data.size) {
                    for (i in data.indices) {
                        val dataBean = data[i]
                        list.add(HotelItemEntity(2, dataBean))
                    }
                }
            }
            return list
        }
        return list
    }

    /**
     * Builds the query string after the hotels URL. For example, the defaults on page 1 start
     * "min_price=0.0&max_price=1000000&page=1", because floats print with a decimal point. Values
     * are appended as they are, without encoding.
     */
    private fun buildQueryParams(page: Int): StringBuffer {
        val params = StringBuffer()
        params.append("min_price=$min")
        params.append("&max_price=${if (max == 1000F) 1000000 else max}")
        params.append("&page=$page")

        // In this mode the fixed tag and city replace the passed-in city and any coordinates.
        if (isFromGuangjiaohui) {
            params.append("&tag=广交会")
            params.append("&city=广州市")
        } else {
            if (StringUtil.isNotEmpty(city?.short_name)) {
                params.append("&city=${city?.short_name}")
            }
            if (longitude != 0.0 && latitude != 0.0) {
                params.append("&location=$longitude,$latitude")
            }
        }

        // An empty curScreen or "-1" means no star filter, and a leading comma is dropped again
        // before sending.
        if (StringUtil.isNotEmpty(curScreen) && curScreen != "-1") {
            if (curScreen.indexOf(",") == 0) {
                params.append("&star=" + curScreen.substring(1, curScreen.length))
            } else {
                params.append("&star=$curScreen")
            }
        }
        if (StringUtil.isNotEmpty(startDate.yyyy_MM_dd)) {
            params.append("&arrival_date=${startDate.yyyy_MM_dd}")
        }
        if (StringUtil.isNotEmpty(endDate.yyyy_MM_dd)) {
            params.append("&departure_date=${endDate.yyyy_MM_dd}")
        }
        // -1 leaves the order parameter out.
        if (order != -1) {
            params.append("&order=$order")
        }

        // Besides adding the keyword, this also refreshes the adapter's keyword, so every request
        // with a keyword updates the list highlighting.
        if (!isfromAddress && StringUtil.isNotEmpty(keyword)) {
            params.append("&keyword=$keyword")
            adapter.updateKeyword(keyword!!, false)
        }

        // A non-empty region on the city narrows the search to that district.
        if (StringUtil.isNotEmpty(city!!.region)) {//添加了区限制
            params.append("&district=${city!!.region}")
        }

        // Joins the selected brand names with commas and then removes the trailing comma, so
        // selections {0:"A", 3:"B"} give brands=A,B in the map's key iteration order.
        if (brandAdapter.selectedPositions.isNotEmpty()) {
            val builder = StringBuffer()
            for (position in brandAdapter.selectedPositions.keys) {
                builder.append(brandAdapter.selectedPositions[position] + ",")
            }
            val brands = builder.toString().substring(0, builder.length - 1)
            params.append("&brands=$brands")
        }
        return params
    }

    /**
     * curScreen lives in the companion object, so it is shared by every instance of this activity
     * and keeps its value across launches within one process.
     */
    companion object {
        lateinit var curScreen: String
    }

    /**
     * Finds every list entry, pinned or from the server, whose id as a string equals the hotel_id
     * extra, sets its collected flag from isCollect (false when absent) and redraws the list. For
     * example, id 42 matches "42", and a missing hotel_id matches nothing.
     */
    inner class MarkStausChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isCollect = intent.getBooleanExtra("isCollect", false)
            val hotelId = intent.getStringExtra("hotel_id")
            val positions = ArrayList<Int>()
            for (index in hotelList.indices) {
                val data = hotelList[index].data
                if (hotelId == "" + data.id) {
                    positions.add(index)
                }
            }
            for (position in positions) {
                hotelList[position].data.setCollected(isCollect)
            }
            adapter.notifyDataSetChanged()
        }
    }

}
