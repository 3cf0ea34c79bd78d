/*
 * Lets the user book a car in one of four modes picked from tabs: mode 0 takes a flight number,
 * flight date and destination address; mode 1 an address and an airport; mode 2 a train station
 * and a destination address; mode 3 an address and a train station. Tab clicks go through
 * selectType, which reshapes the form. Pickers started from onClick report back through
 * onActivityResult, onTimeSelected and onItemSelected into the activity's fields, and
 * refreshLocationFields copies those fields into the two location rows. When the intent carries an
 * approve_flow_order_id, the approved dates and city are kept and validateInput holds the booking
 * to them. Confirm opens a flight-number chooser in mode 0, and otherwise an estimate screen
 * carrying a product id for the mode.
 */
package com.elrevex.enterprisehouse100.reception.activity

import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest
import com.elrevex.enterprisehouse100.reception.bean.SpecialService
import com.elrevex.enterprisehouse100.reception.recption.activity.SelectAddressActivity
import com.elrevex.enterprisehouse100.reception.recption.activity.UnifiedActivity
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.personal.CommonContact
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher
import com.elrevex.enterprisehouse100.util.AnalyticsUtil
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.ToolbarLayout
import com.elrevex.enterprisehouse100.view.pickerview.ChoiceAlertDialog
import com.elrevex.enterprisehouse100.car.activity.TimeSelectDialog
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar

class ReceptionActivity : BaseActivity(), View.OnClickListener, TimeSelectDialog.OnTimeSelectedListener, ChoiceAlertDialog.OnItemSelectedListener {

    /**
     * Active mode, 0 to 3. It is also the index of the highlighted entry in typeTabs, and every
     * branch in onClick, validateInput and refreshLocationFields keys off it.
     */
    private var currentType = 0
    /**
     * Filled either from the saved-contact list (request 600) or from the phone's contact book
     * (request 900), and cleared by the clear icon. It is passed on to the next screen as
     * "contact".
     */
    private var selectedContact:CommonContact? = null
    /**
     * Both pickers are built on first use and then reused, so the flight-date list is fixed the
     * first time the picker opens.
     */
    private var flyTimePicker: ChoiceAlertDialog? = null
    private var rideTimePicker: TimeSelectDialog? = null
    /**
     * Set by onItemSelected, and only used for mode 0.
     */
    private var flyDate: CalendarDate? = null
    /**
     * Set by onTimeSelected even when "now" is chosen. In approval mode, modes 1 to 3 compare it
     * against the approved range.
     */
    private var rideDate: CalendarDate? = null
    /**
     * City for the booking. The address picker (request 100) sets it. If it is still null, it is
     * taken from the first airport or train station picked.
     */
    private var selectedCity: UnifiedBase?=null
    /**
     * startCity, startCalendar and endCalendar are read from the intent only in approval mode.
     * They stay null otherwise.
     */
    private var startCity: UnifiedBase? = null
    private var startCalendar: CalendarDate? = null
    private var endCalendar: CalendarDate? = null
    private var address: PreAddress? = null
    /**
     * Shared by modes 2 and 3, so a station picked in one mode still shows after switching to the
     * other.
     */
    private var trainStation: UnifiedBase? = null
    /**
     * Set only through the airport picker (request 200), which only mode 1 opens.
     * refreshLocationFields also shows it in mode 0.
     */
    private var planeStation: UnifiedBase? = null
    /**
     * Tag attached to the special-services request, built from the class's simple name.
     */
    private val specialServiceTag = javaClass.getSimpleName() + "_special_service"
    val toolbarLayout: ToolbarLayout by lazy { ToolbarLayout(this) }
    private val typeTabs = arrayOfNulls<TextView>(4)
    /**
     * Starts empty and is replaced when loadSpecialServices succeeds. Until then the
     * special-service screen receives an empty list.
     */
    private var specialServices = ArrayList<SpecialService>()
    /**
     * An empty string stands for riding now; otherwise it holds the date and time text built in
     * onTimeSelected.
     */
    private var rideTime = ""
    // -1 when the intent carries no approval order
    private val approve_flow_order_id: Int? by lazy { intent?.getIntExtra("approve_flow_order_id", -1) }

    /**
     * setContentView must come before initViews because initViews finds the views by id.
     * loadSpecialServices runs last, so the tip icon it shows or hides already exists.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_reception)
        if (approve_flow_order_id == -1) {
        } else {
            // In approval mode these extras are required and cast straight to their types. They
            // later bound the allowed date and fix the allowed city.
            startCalendar = intent.extras!!.get("start_calendar") as CalendarDate
            endCalendar = intent.extras!!.get("end_calendar") as CalendarDate
            startCity = intent.extras!!.get("city") as UnifiedBase
        }
        initViews()
        loadSpecialServices()

    }

    /**
     * Wires every clickable view to onClick, which dispatches on the view id. The toolbar's left
     * and right icons are also routed to this activity.
     */
    private fun initViews() {
        toolbarLayout.setup("接送机",R.mipmap.icon_back,this, R.mipmap.main_icon_order_gray,this)
        typeTabs[0] = findViewById<View>(R.id.reception_tv_type_0) as TextView
        typeTabs[1] = findViewById<View>(R.id.reception_tv_type_1) as TextView
        typeTabs[2] = findViewById<View>(R.id.reception_tv_type_2) as TextView
        typeTabs[3] = findViewById<View>(R.id.reception_tv_type_3) as TextView
        var index = 0
        while ( index < typeTabs.size ) {
            typeTabs[index]?.setOnClickListener(this)
            index++
        }
        findViewById<View>(R.id.reception_rl_top).setOnClickListener(this)
        findViewById<View>(R.id.reception_iv_tip).setOnClickListener(this)
        findViewById<View>(R.id.reception_rl_mid).setOnClickListener(this)
        findViewById<View>(R.id.reception_tv_time).setOnClickListener(this)
        findViewById<View>(R.id.reception_tv_fly_time).setOnClickListener(this)
        findViewById<View>(R.id.reception_tbv_comfirm).setOnClickListener(this)
        findViewById<View>(R.id.reception_tv_address_book).setOnClickListener(this)
        findViewById<View>(R.id.reception_edit_phone).setOnClickListener(this)
        findViewById<View>(R.id.img_phone_clear).setOnClickListener(this)
        // selectType only acts when the mode changes. With currentType already 0, this call
        // returns early and the layout's initial state stands for mode 0.
        selectType(0)
    }

    /**
     * Clicks are split by view id. Location rows open pickers for results, and their outcomes come
     * back in onActivityResult under the request codes listed there.
     */
    override fun onClick(v: View) {
        when ( v.id ) {
            // Clearing the phone also drops selectedContact, so a later confirm cannot send a
            // contact that no longer matches the field.
            R.id.img_phone_clear ->{
                val clear: ImageView = findViewById(R.id.img_phone_clear)
                clear.visibility = View.INVISIBLE
                val phone: EditText = findViewById(R.id.reception_edit_phone)
                phone.setText("")
                selectedContact = null
            }
            R.id.reception_edit_phone ->{
                // Tapping the phone field opens the saved-contact list in single-choice mode with
                // the current contact. The result comes back under request 600.
                PersonalListLauncher.startSingleChoice(this, 6, selectedContact, 600)
            }
            R.id.toolbar_iv_left -> finish()
            R.id.toolbar_iv_right -> startActivity(Intent(this, EstimateOrderListActivity::class.java))
            R.id.reception_tv_type_0 -> selectType(0)
            R.id.reception_tv_type_1 -> selectType(1)
            R.id.reception_tv_type_2 -> selectType(2)
            R.id.reception_tv_type_3 -> selectType(3)
            // The top row is the pickup position. Modes 1 and 3 pick an address there (100), and
            // mode 2 picks a train station (300). In mode 0 a tap does nothing, because the
            // flight-number field takes that place.
            R.id.reception_rl_top ->
                if ( currentType == 1 || currentType == 3 ) {
                    val intent = Intent(this, SelectAddressActivity::class.java)
                    // The current city is handed to the address picker along with its name. The
                    // name stays an empty string when no city has been chosen yet.
                    intent.putExtra("UnifiedBase", selectedCity as Serializable?)
                    var cityName: String? = ""
                    if ( selectedCity == null ) {
                    } else {
                        cityName = selectedCity?.city_name
                    }
                    intent.putExtra("cityName", cityName)
                    startActivityForResult(intent, 100)
                } else if ( currentType != 0 ) {
                    val intent3 = Intent(this, UnifiedActivity::class.java)
                    intent3.putExtra("type", 1)
                    startActivityForResult(intent3, 300)
                }
            R.id.reception_iv_tip -> {
                val intent = Intent(this, SpecialServiceActivity::class.java)
                // Approval extras are forwarded so the special-service screen works under the same
                // approved dates and city.
                intent.putExtra("specialServiceBean", specialServices as Serializable)
                if (approve_flow_order_id == -1) {
                } else {
                    intent.putExtra("start_calendar", startCalendar as Serializable?)
                    intent.putExtra("end_calendar", endCalendar as Serializable?)
                    intent.putExtra("city_approval", startCity as Serializable?)
                    intent.putExtra("approve_flow_order_id", approve_flow_order_id as Serializable?)
                }
                startActivity(intent)
            }
            // The middle row is the drop-off position. Modes 0 and 2 pick an address (100), mode 1
            // an airport (type 2, request 200), and mode 3 a train station (type 1, request 300).
            R.id.reception_rl_mid ->
                if ( currentType == 0 || currentType == 2 ) {
                    val intent = Intent(this, SelectAddressActivity::class.java)
                    intent.putExtra("UnifiedBase", selectedCity as Serializable?)
                    var cityName: String? = ""
                    if ( selectedCity == null ) {
                    } else {
                        cityName = selectedCity?.city_name
                    }
                    intent.putExtra("cityName", cityName)
                    startActivityForResult(intent, 100)
                } else if ( currentType == 1 ) {
                    val intent2 = Intent(this, UnifiedActivity::class.java)
                    intent2.putExtra("type", 2)
                    startActivityForResult(intent2, 200)
                } else {
                    val intent3 = Intent(this, UnifiedActivity::class.java)
                    intent3.putExtra("type", 1)
                    startActivityForResult(intent3, 300)
                }
            R.id.reception_tv_time -> {
                if ( rideTimePicker == null ) {
                    rideTimePicker = TimeSelectDialog(this, this, 30, 6, false)
                }
                rideTimePicker?.show()
            }
            R.id.reception_tv_fly_time -> {
                if ( flyTimePicker == null ) {
                    // 32 days starting two days before today
                    val days = ArrayList<String>()
                    val current = Calendar.getInstance()
                    // Calendar is lenient by default, so subtracting 2 from the day of month rolls
                    // back into the previous month when needed. For example, the 1st becomes the
                    // 30th or 31st before it.
                    current.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH) - 2)
                    val start = CalendarDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH) + 1, current.get(Calendar.DAY_OF_MONTH))
                    for ( i in 0..31 ) {
                        days.add(start.yyyy_MM_dd)
                        start.day = start.day + 1
                    }
                    flyTimePicker = ChoiceAlertDialog(this, this, days)
                }
                flyTimePicker?.show()
            }
            // validateInput returns true on a problem, so the booking proceeds only when it
            // returns false. Two intents are built, but only one is started, chosen by mode.
            R.id.reception_tbv_comfirm -> {
                if (!validateInput()) {
                    val intent = Intent(this, EstimateActivity::class.java)
                    intent.putExtra("CalendarDate", rideDate as Serializable?)
                    intent.putExtra("time", this.rideTime)
                    intent.putExtra("city", selectedCity as Serializable?)
                    intent.putExtra("address", this.address as Serializable?)
                    intent.putExtra("contact", selectedContact as Serializable?)
                    if (approve_flow_order_id == -1) {
                    } else {
                        intent.putExtra("approve_flow_order_id", approve_flow_order_id as Serializable?)
                    }
                    // The flight-chooser intent is filled only in mode 0. In other modes it is
                    // built but never started.
                    val intentFly = Intent(this, FlightNoChooseActivity::class.java)
                    var upText = ""
                    var downText = ""
                    if ( currentType == 0 ) {
                        val flightNoEt = findViewById<EditText>(R.id.reception_edit_up)
                        intentFly.putExtra("flight_no", flightNoEt?.text.toString().trim() )
                        intentFly.putExtra("address", address as Serializable?)
                        intentFly.putExtra("CalendarDate_Plane", flyDate as Serializable?)
                        intentFly.putExtra("contact", selectedContact as Serializable?)
                        intentFly.putExtra("city", selectedCity as Serializable?)
                        if (approve_flow_order_id == -1) {
                        } else {
                            intentFly.putExtra("approve_flow_order_id", approve_flow_order_id as Serializable?)
                        }
                        // Mode 0 leaves the pickup and drop-off texts empty in the analytics line.
                        // The flight number and flight date are appended there instead.
                        upText = ""
                        downText = ""
                    } else if ( currentType == 1 ) {
                        // Each of modes 1 to 3 sets its own product id (13, 14, 15) and its
                        // station. The up and down texts follow the same pickup and drop-off order
                        // that refreshLocationFields uses for that mode.
                        intent.putExtra("product_id", 13)
                        intent.putExtra("station", planeStation as Serializable?)
                        upText = address!!.displayname
                        downText = planeStation!!.name
                    } else if ( currentType == 2 ) {
                        intent.putExtra("product_id", 14)
                        intent.putExtra("station", trainStation as Serializable?)
                        upText = trainStation!!.name
                        downText = address!!.displayname
                    } else if ( currentType == 3 ) {
                        intent.putExtra("product_id", 15)
                        intent.putExtra("station", trainStation as Serializable?)
                        upText = address!!.displayname
                        downText = trainStation!!.name
                    }
                    // Builds one analytics event named "ReceptionActivity_book" from the pickup,
                    // drop-off and ride-time text, plus the flight details in mode 0.
                    val info = StringBuffer()
                    info.append("上车地点 = $upText")
                    info.append(", 到达地点 = $downText")
                    info.append(", 用车时间 = " + findViewById<TextView>(R.id.reception_tv_time)?.text.toString())
                    if ( currentType == 0 ) {
                        info.append(", 航班号 = " + findViewById<EditText>(R.id.reception_edit_up)?.text.toString().trim() )
                        info.append(", 起飞日期 = " + flyDate?.yyyy_MM_dd)
                    }
                    AnalyticsUtil.onEvent(context, info.toString(), "ReceptionActivity_book")
                    if ( currentType == 0 ) {
                        startActivity(intentFly)
                    } else {
                        startActivity(intent)
                    }
                }
            }
            R.id.reception_tv_address_book -> {
                // Opens the system contact picker on phone rows. The picked row's uri comes back
                // under request 900.
                val mIntent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                startActivityForResult(mIntent,900)
            }
            else -> {
            }
        }
    }


    // Returns true when a required field is missing or out of the approved range
    private fun validateInput(): Boolean {
        // Mode 0 checks flight number, destination, phone and flight date in that order. The first
        // empty one shows a toast and stops the check.
        if ( currentType == 0 ) {
            if (StringUtil.isEmpty(findViewById<EditText>(R.id.reception_edit_up)?.text.toString())) {
                ToastUtil.show(this, "请选择航班号")
                return true
            } else if (StringUtil.isEmpty(findViewById<TextView>(R.id.reception_tv_down_edit)?.text.toString())) {
                ToastUtil.show(this, "请选择起始地点")
                return true
            } else if (StringUtil.isEmpty(findViewById<EditText>(R.id.reception_edit_phone)?.text.toString())) {
                ToastUtil.show(this, "请选择联系方式")
                return true
            } else if (StringUtil.isEmpty(findViewById<TextView>(R.id.reception_tv_fly_time)?.text.toString().trim())) {
                ToastUtil.show(this, "请选择航班日期")
                return true
            }
            if (approve_flow_order_id == -1) {
            } else {
                // In approval mode the flight date is rejected when either CalendarDate.compare
                // call, the date against the approved start or the approved end against the date,
                // returns 2.
                if (CalendarDate.compare(flyDate, startCalendar) == 2 || CalendarDate.compare(endCalendar, flyDate) == 2) {
                    ToastUtil.show(this, "日期请选择在审批日期之间")
                    return true
                }
                // City names must match exactly. The city chosen here is compared with the city
                // from the approval intent.
                if (selectedCity!!.city_name != startCity!!.city_name) {
                    ToastUtil.show(this, "城市请选择在审批城市")
                    return true
                }
            }
            return false
        }
        // Modes 1 to 3 require both location rows and the ride time label to be filled. The same
        // toast text is used for a missing pickup and a missing drop-off.
        if (StringUtil.isEmpty(findViewById<TextView>(R.id.reception_tv_up_edit)?.text.toString())) {
            ToastUtil.show(this, "请选择起始地点")
            return true
        } else if (StringUtil.isEmpty(findViewById<TextView>(R.id.reception_tv_down_edit)?.text.toString())) {
            ToastUtil.show(this, "请选择起始地点")
            return true
        } else if (StringUtil.isEmpty(findViewById<TextView>(R.id.reception_tv_time)?.text.toString())) {
            ToastUtil.show(this, "请选择用车时间")
            return true
        } else {
            if (currentType == 0) {
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.reception_edit_up)?.text.toString().trim())) {
                    ToastUtil.show(this, "请填写航班号")
                    return true
                }
            }
            // Only modes 1 to 3 reach this point, so the condition holds and the approval checks
            // run against rideDate rather than flyDate.
            if (currentType != 0 || !StringUtil.isEmpty(findViewById<TextView>(R.id.reception_tv_fly_time)?.text.toString().trim())) {
                if (approve_flow_order_id == -1) {
                } else {
                    if (CalendarDate.compare(rideDate, startCalendar) == 2 || CalendarDate.compare(
                            endCalendar,
                            rideDate
                        ) == 2
                    ) {
                        ToastUtil.show(this, "日期请选择在审批日期之间")
                        return true
                    }
                    if (selectedCity!!.city_name != startCity!!.city_name) {
                        ToastUtil.show(this, "城市请选择在审批城市")
                        return true
                    }
                }
                return false
            }
            ToastUtil.show(this, "请选择航班日期")
            return true
        }
    }

    /**
     * Fetches the special-service list once when the screen is created. A successful fetch
     * replaces specialServices, and the tip icon is shown only when the list has entries.
     */
    private fun loadSpecialServices() {
        (HttpRequests.get(ApiUrls.CAR_SPECIAL_LINES).tag(specialServiceTag) as GetRequest<ResultResponse<ArrayList<SpecialService>>>).execute(object : JsonCallback<ResultResponse<ArrayList<SpecialService>>>(this, "") {

            override fun onSuccess(a1: HttpResponse<ResultResponse<ArrayList<SpecialService>>>?) {
                specialServices = a1?.body()?.data as ArrayList<SpecialService>
                if ( specialServices.size == 0 ) {
                    findViewById<View>(R.id.reception_iv_tip).visibility = View.INVISIBLE
                } else {
                    findViewById<View>(R.id.reception_iv_tip).visibility = View.VISIBLE
                }
            }

            override fun onError(a1: HttpResponse<ResultResponse<ArrayList<SpecialService>>>?) {
                // Any failure is shown as a dialog with the exception message. The old list and
                // the icon state stay as they were.
                DialogUtil.show(this@ReceptionActivity, a1?.exception()?.message, "我知道了")
            }
        })
    }

    /**
     * Repaints the tabs, toggles the mode-0-only views (flight number row, tip row) against the
     * ride-time row, and empties both location rows. It then sets the icons and hints for the new
     * mode, and refreshLocationFields refills the rows from the stored selections in the new
     * mode's order.
     */
    private fun selectType(type: Int) {
        if ( currentType != type ) {
            currentType = type
            var i = 0
            for (textView in typeTabs) {
                // i counts positions in typeTabs so that only the tab at the chosen index turns
                // blue.
                val nextIndex = i + 1
                if (i == type) {
                    textView?.setTextColor(resources.getColor(R.color.text_main_blue))
                } else {
                    textView?.setTextColor(resources.getColor(R.color.text_main_black))
                }
                i = nextIndex
            }
            if (currentType == 0) {
                findViewById<View>(R.id.ll_reception_tip).visibility = View.VISIBLE
                findViewById<View>(R.id.reception_rl_fly_num).visibility = View.VISIBLE
                findViewById<View>(R.id.reception_edit_up).visibility = View.VISIBLE
                findViewById<View>(R.id.reception_tv_up_edit).visibility = View.INVISIBLE
                findViewById<View>(R.id.reception_rl_bot).visibility = View.VISIBLE
                findViewById<View>(R.id.img_bot_arrow).visibility = View.GONE
                findViewById<View>(R.id.reception_ll_time).visibility = View.GONE
            } else {
                findViewById<View>(R.id.ll_reception_tip).visibility = View.INVISIBLE
                findViewById<View>(R.id.reception_rl_fly_num).visibility = View.GONE
                findViewById<View>(R.id.reception_edit_up).visibility = View.INVISIBLE
                findViewById<View>(R.id.reception_tv_up_edit).visibility = View.VISIBLE
                findViewById<View>(R.id.reception_rl_bot).visibility = View.VISIBLE
                findViewById<View>(R.id.img_bot_arrow).visibility = View.GONE
                findViewById<View>(R.id.reception_ll_time).visibility = View.VISIBLE
            }
            for (j in typeTabs.indices ) {
                if (j == type) {
                    typeTabs[j]?.setBackgroundResource(R.drawable.shape_bg_white_bottom_blue_line_x4)
                } else {
                    typeTabs[j]?.setBackgroundResource(R.color.white)
                }
            }
            // Both rows are blanked first, so a value that belongs to the old mode's position does
            // not linger. For example, an airport stays out of a row that now expects a train
            // station.
            findViewById<TextView>(R.id.reception_tv_up_edit)?.setText("")
            findViewById<TextView>(R.id.reception_tv_down_edit)?.setText("")
            if (currentType == 0) {
                findViewById<ImageView>(R.id.reception_iv_up_icon)?.setImageResource(R.mipmap.icon_hangban)
                findViewById<TextView>(R.id.reception_tv_up_edit)?.setHint("输入航班号,延误免费等候")
                findViewById<ImageView>(R.id.reception_iv_down_icon)?.setImageResource(R.mipmap.icon_zhongdian_color)
                findViewById<TextView>(R.id.reception_tv_down_edit)?.setHint("您要去哪儿?")
            } else if (currentType == 1) {
                findViewById<ImageView>(R.id.reception_iv_up_icon)?.setImageResource(R.mipmap.icon_qidian_color)
                findViewById<TextView>(R.id.reception_tv_up_edit)?.setHint("您在哪儿上车")
                findViewById<ImageView>(R.id.reception_iv_down_icon)?.setImageResource(R.mipmap.icon_zhongdian_color)
                findViewById<TextView>(R.id.reception_tv_down_edit)?.setHint("请选择您要去的机场")
            } else if (currentType == 2) {
                findViewById<ImageView>(R.id.reception_iv_up_icon)?.setImageResource(R.mipmap.reception_icon_train)
                findViewById<TextView>(R.id.reception_tv_up_edit)?.setHint("请选择要到达的火车站")
                findViewById<ImageView>(R.id.reception_iv_down_icon)?.setImageResource(R.mipmap.icon_zhongdian_color)
                findViewById<TextView>(R.id.reception_tv_down_edit)?.setHint("您要去哪儿?")
            } else if (currentType == 3) {
                findViewById<ImageView>(R.id.reception_iv_up_icon)?.setImageResource(R.mipmap.icon_qidian_color)
                findViewById<TextView>(R.id.reception_tv_up_edit)?.setHint("您在哪儿上车")
                findViewById<ImageView>(R.id.reception_iv_down_icon)?.setImageResource(R.mipmap.reception_icon_train)
                findViewById<TextView>(R.id.reception_tv_down_edit)?.setHint("请选择您要去的火车站")
            }
            refreshLocationFields()
        }
    }

    /**
     * The 200 and 300 branches fill selectedCity from the station's city only when no city has
     * been chosen, so an address picked earlier keeps its city. refreshLocationFields runs after
     * every result, including cancelled ones.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request codes are 100 for an address, 200 for an
        // airport, 300 for a train station, 600 for a saved contact and 900 for the phone's
        // contact book.
        if ( requestCode == 100 && resultCode == RESULT_OK ) {
            this.selectedCity = data?.extras?.get("UnifiedBase") as UnifiedBase?
            this.address = data?.extras?.get("address") as PreAddress?
        } else if ( requestCode == 200 && resultCode == RESULT_OK ) {
            this.planeStation = data?.extras?.get("UnifiedBase") as UnifiedBase?
            if ( this.selectedCity == null ) {
                this.selectedCity = UnifiedBase(this.planeStation!!.city_id, this.planeStation?.city_name, this.planeStation?.pinyin_full, this.planeStation?.pinyin_abbr, this.planeStation?.pinyin_first)
            }
        } else if ( requestCode == 300 && resultCode == RESULT_OK ) {
            this.trainStation = data?.extras?.get("UnifiedBase") as UnifiedBase?
            if ( this.selectedCity == null ) {
                this.selectedCity = UnifiedBase(this.trainStation!!.city_id, this.trainStation?.city_name, this.trainStation?.pinyin_full, this.trainStation?.pinyin_abbr, this.trainStation?.pinyin_first)
            }
        } else if ( requestCode == 600 && resultCode == RESULT_OK ) {
            // The saved-contact screen returns a list, and only its first entry is used.
            selectedContact = (data?.extras?.get("CommonContact") as ArrayList<CommonContact>).get(0)
            val phone: EditText = findViewById(R.id.reception_edit_phone)
            phone.setText(selectedContact?.mobile)
            updatePhoneClearVisibility()
        } else if ( requestCode == 900 && resultCode == RESULT_OK) {
            var Num = ""
            var name = ""
            val contactData = data?.data
            if ( contactData != null ) {
                // Queries the picked row for its number ("data1") and display name. If several
                // rows come back, the loop keeps the last one.
                val cursor: Cursor? = this.contentResolver.query(contactData, arrayOf("data1","display_name"), null, null, null)
                while ( cursor!!.moveToNext() ) {
                    Num = cursor.getString(0)
                    name = cursor.getString(1)
                }
            }
            if ( StringUtil.isEmpty(name) || StringUtil.isEmpty(Num) ) {
                // A contact missing either its name or its number is refused with a dialog, and
                // the previous selection is kept.
                DialogUtil.show(this, "选择的联系人姓名或手机号缺失")
            } else {
                selectedContact = CommonContact()
                selectedContact?.name = name
                // Spaces are removed from the number, so "138 1234 5678" becomes "13812345678".
                selectedContact?.mobile = Num.replace(" ", "")
                val phone: EditText = findViewById(R.id.reception_edit_phone)
                phone.setText(selectedContact?.mobile)
                updatePhoneClearVisibility()
            }
        }
        refreshLocationFields()
    }

    /**
     * Shows the clear icon only while the phone field has text. It is called after each contact
     * result fills the field.
     */
    private fun updatePhoneClearVisibility() {
        val phone: EditText = findViewById(R.id.reception_edit_phone)
        if (StringUtil.isNotEmpty(phone.text.toString())){
            val clear: ImageView = findViewById(R.id.img_phone_clear)
            clear.visibility = View.VISIBLE
        } else {
            val clear: ImageView = findViewById(R.id.img_phone_clear)
            clear.visibility = View.INVISIBLE
        }
    }

    /**
     * Writes the stored selections into the two rows for the current mode. Each row is set only
     * when its value exists, so a row blanked by selectType stays empty until something is picked.
     */
    private fun refreshLocationFields() {
        if ( currentType == 0 ) {
            if ( planeStation != null ) {
                findViewById<TextView>(R.id.reception_tv_up_edit)?.setText(this.planeStation?.name)
            }
            if ( this.address != null ) {
                findViewById<TextView>(R.id.reception_tv_down_edit)?.setText(this.address?.displayname)
            }
            return
        } else if ( currentType == 1 ) {
            if ( this.address != null ) {
                findViewById<TextView>(R.id.reception_tv_up_edit)?.setText(this.address?.displayname)
            }
            if ( planeStation != null ) {
                findViewById<TextView>(R.id.reception_tv_down_edit)?.setText(this.planeStation?.name)
            }
        } else if ( currentType == 2 ) {
            if ( trainStation != null ) {
                findViewById<TextView>(R.id.reception_tv_up_edit)?.setText(this.trainStation?.name)
            }
            if ( address != null ) {
                findViewById<TextView>(R.id.reception_tv_down_edit)?.setText(this.address?.displayname)
            }
        } else if ( currentType == 3 ) {
            if ( this.address != null ) {
                findViewById<TextView>(R.id.reception_tv_up_edit)?.setText(this.address?.displayname)
            }
            if ( trainStation != null ) {
                findViewById<TextView>(R.id.reception_tv_down_edit)?.setText(this.trainStation?.name)
            }
        }
    }

    /**
     * Always stores the picked date. rideTime stays empty for "now" and otherwise becomes the date
     * text, a space and hour:minute. For example, hour "09" and minute "30" end in " 09:30".
     */
    override fun onTimeSelected(dialog: Dialog, isRightNow: Boolean, cd: CalendarDate, day: String, hour: String, minute: String) {
        this.rideDate = cd
        this.rideTime = if (isRightNow) {
            ""
        } else {
            cd.yyyy_MM_dd + " " + hour + ":" + minute
        }
        // An empty rideTime is shown as "现在用车". Because the label is never empty after a pick, the
        // ride-time check in validateInput passes.
        if ( StringUtil.isEmpty(this.rideTime) ) {
            findViewById<TextView>(R.id.reception_tv_time)?.setText("现在用车")
        } else {
            findViewById<TextView>(R.id.reception_tv_time)?.setText(rideTime)
        }
    }

    /**
     * The list entries are yyyy_MM_dd strings, so the chosen text is parsed back into a
     * CalendarDate. The label then shows that parsed date's formatted form.
     */
    override fun onItemSelected(dialog: Dialog, index: Int, text: String) {
        flyDate = CalendarDate.parseDate(text)
        findViewById<TextView>(R.id.reception_tv_fly_time)?.setText(flyDate?.yyyy_MM_dd)
    }

}
