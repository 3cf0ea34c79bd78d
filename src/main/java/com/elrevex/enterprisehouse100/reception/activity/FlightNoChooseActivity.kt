/*
 * Looks up the flight records for a flight number and date, lists them, and when one is picked,
 * finds its arrival airport and opens EstimateActivity. onCreate reads the intent extras, sets the
 * title and date, binds the adapter to dataList, then calls loadFlightNos, which refills that same
 * list from the server response. selectFlight matches the chosen record's arrival code against the
 * station list in the PlaneStation.txt asset. It narrows duplicates by terminal, and startEstimate
 * then forwards the original extras together with the chosen station and arrival time.
 */
package com.elrevex.enterprisehouse100.reception.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.reception.adapter.FlightNoChooseAdapter
import com.elrevex.enterprisehouse100.reception.bean.FlightNoBean
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.personal.CommonContact
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_flight_no_choose.*
import java.io.IOException
import java.nio.charset.Charset

class FlightNoChooseActivity : BaseActivity() {
    private var city: UnifiedBase? = null
    private var preAddress: PreAddress? = null
    private var flightNo: String? = null
    private var calendarDate: CalendarDate? = null
    private var contact: CommonContact? = null
    private var adapter: FlightNoChooseAdapter? = null
    /**
     * Used both as the Log tag and as the tag on the flight-status request.
     */
    private val logTag = javaClass.simpleName + "_flight_no"
    val toolbarLayout by lazy { TitleBar(this) }
    /**
     * Int? that is -1 when the extra is absent and null when there is no intent; startEstimate
     * forwards it only when it differs from -1.
     */
    private val approve_flow_order_id by lazy { intent?.getIntExtra("approve_flow_order_id", -1) }

    /**
     * Backing list owned by the adapter, so loadFlightNos mutates it in place and then notifies
     * the adapter.
     */
    private val dataList = ArrayList<FlightNoBean.DataBean>()
    /**
     * Substrings checked against a flight's terminal and then against station names; the order
     * matters because a later match replaces the filter chosen by an earlier one.
     */
    val planeTerminalKeywords = arrayOf("T2A", "T2B", "1", "2", "3", "4")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_no_choose)

        readIntentExtras()
        // The title shows the flight number upper-cased, or "null" if the extra was missing.
        toolbarLayout.setup("航班号: ${flightNo?.toUpperCase()}", R.mipmap.icon_back, this)
        recycle_flight_no.layoutManager = LinearLayoutManager(this)
        adapter = FlightNoChooseAdapter(dataList)
        recycle_flight_no.adapter = adapter
        toolbar_title_date.text = calendarDate?.yyyy_MM_dd
        loadFlightNos()

    }


    fun selectFlight(item: FlightNoBean.DataBean) {
       object :Thread(){
           override fun run() {
               try {
                   val input = assets.open("PlaneStation.txt")
                   // Sizes the buffer with available() and reads the whole asset in a single read
                   // call before decoding it as UTF-8 JSON.
                   val buffer = ByteArray(input.available())
                   input.read(buffer)
                   input.close()
                   val result = String(buffer, charset = Charset.forName("UTF-8"))
                   val stationArray = JsonUtils.fromJson(result, Array<UnifiedBase>::class.java)
                   val list = mutableListOf<UnifiedBase>()
                   for (station in stationArray) {
                       // Stations are matched by exact equality of their code with the flight's
                       // arrival code.
                       if (station.code == item.flightArrcode) {
                           list.add(station)
                       }
                   }
                   if (list.isEmpty()) {
                       ToastUtil.show(this@FlightNoChooseActivity, "没有到达机场数据!")
                   } else {
                       // A single matching station is used as is; terminal filtering only runs
                       // when the code is shared by several stations.
                       if (list.size == 1) {
                           startEstimate(list[0], item)
                       } else {
                           // several airports share the code: keep those whose name matches the flight's terminal
                           var finalList: MutableList<UnifiedBase> = list
                           // Each matching keyword filters the full list again, not the previous
                           // result. For terminal "T2B", both "T2B" and "2" match, so the result
                           // is the stations whose name contains "2".
                           for (key in planeTerminalKeywords) {
                               if (item.flightTerminal.contains(key)) {
                                   val containsTList = mutableListOf<UnifiedBase>()
                                   for (i in list) {
                                       if (i.name.contains(key)) {
                                           containsTList.add(i)
                                       }
                                   }
                                   finalList = containsTList
                               }
                           }
                           // If no station name contains the matched keyword, nothing is started
                           // and no message is shown.
                           if (finalList.isNotEmpty()) {
                               startEstimate(finalList[0], item)
                           }
                       }
                   }
               } catch (ex: IOException) {
                   // IOException from reading the asset is rethrown unchecked.
                   throw RuntimeException(ex)
               }
           }

       }.run()

    }

    private fun startEstimate(station: UnifiedBase, dataBean: FlightNoBean.DataBean) {
        val estimate = Intent(this@FlightNoChooseActivity, EstimateActivity::class.java)
        estimate.putExtra("address", preAddress)
        estimate.putExtra("product_id", 12)
        estimate.putExtra("station", station)
        // Prefers the actual arrival time and falls back to the planned arrival time when it is
        // empty.
        if (StringUtil.isNotEmpty(dataBean.flightArrtimeDate)) {
            estimate.putExtra("time", dataBean.flightArrtimeDate)
        } else {
            estimate.putExtra("time", dataBean.flightArrtimePlanDate)
        }
        estimate.putExtra("flight_no", flightNo)
        estimate.putExtra("city", city)
        estimate.putExtra("contact", contact)
        estimate.putExtra("CalendarDate_Plane", calendarDate)
        if (approve_flow_order_id != -1) {
            estimate.putExtra("approve_flow_order_id", approve_flow_order_id)
        }
        startActivity(estimate)
    }

    private fun loadFlightNos() {

        HttpRequests.get(ApiUrls.getFlightStatusUrl(calendarDate?.yyyy_MM_dd, flightNo))
                .tag(logTag)
                .execute(object : JsonCallback<ResultResponse<ArrayList<FlightNoBean.DataBean>>>(this@FlightNoChooseActivity, "") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<ArrayList<FlightNoBean.DataBean>>>?) {
                        // Casts the response data to the list type, so a response without a body
                        // or data throws here.
                        val datalist = response?.body()?.data as ArrayList<FlightNoBean.DataBean>
                        Log.e(logTag, "datalist size:" + datalist.size)
                        // Clears and then refills the list, so it holds only the latest response
                        // rather than accumulating results.
                        dataList.clear()
                        dataList.addAll(datalist)
                        if (dataList.size > 0) {
                            img_empty.visibility = View.GONE
                            // Adds a header view only when records exist; with an empty result the
                            // empty image is shown instead.
                            adapter?.addHeaderView(View.inflate(this@FlightNoChooseActivity, R.layout.text_flight_no_choose, null))

                        } else {
                            img_empty.visibility = View.VISIBLE
                        }
                        recycle_flight_no.adapter!!.notifyDataSetChanged()
                    }

                    override fun onError(response: HttpResponse<ResultResponse<ArrayList<FlightNoBean.DataBean>>>?) {


                        // Shows the request's exception message; pressing the button closes the
                        // screen, because the page has nothing to show without flight data.
                        DialogUtil.showAlert(this@FlightNoChooseActivity, response?.exception()?.message, "我知道了",
                                DialogInterface.OnClickListener { dialogInterface, i ->
                                    finish()
                                })


                    }
                })


    }


    private fun readIntentExtras() {
        // Each extra is cast to a nullable type, so a missing key leaves the field null rather
        // than throwing.
        city = intent?.extras?.get("city") as UnifiedBase?
        preAddress = intent?.extras?.get("address") as PreAddress?
        flightNo = intent?.getStringExtra("flight_no")
        calendarDate = intent?.extras?.get("CalendarDate_Plane") as CalendarDate?
        contact = intent?.extras?.get("contact") as CommonContact?
    }


    override fun onClick(v: View) {
        // Only the toolbar's back icon is handled, and it finishes the activity.
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
        }
    }
}
