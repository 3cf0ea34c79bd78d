/*
 * Binds special-service rows in a list and turns a tap on a row's confirm button into a dialog and
 * then a launch of EstimateActivity. convert fills each row's text, its route number and its
 * car-type labels, and it picks the flight dialog or the use-car-time dialog from the service
 * name. The approval context stored by setParams is read only when a dialog is confirmed, so it
 * has to be set before the user taps a row. Both dialog paths end in fillEstimateIntent, which
 * writes the product, date, time, city, start address and station extras.
 */
package com.elrevex.enterprisehouse100.reception.adapter

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.reception.activity.EstimateActivity
import com.elrevex.enterprisehouse100.reception.activity.FlightInfoDialog
import com.elrevex.enterprisehouse100.reception.activity.UseCarTimeDialog
import com.elrevex.enterprisehouse100.reception.bean.SpecialService
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TextBorderView

class SpecialServiceAdapter(listList:MutableList<SpecialService>):BaseQuickAdapter<SpecialService, BaseViewHolder>(R.layout.item_special_service,listList){

    private var unifiedBase: UnifiedBase?=null
    private var minDate: CalendarDate?=null
    private var maxDate: CalendarDate?=null
    /**
     * A null or -1 value makes both dialogs skip the date-range and city checks and start the
     * estimate without an approval order id.
     */
    private var approveOrderId:Int?=null

    override fun convert(helper: BaseViewHolder, item: SpecialService) {
        helper.setText(R.id.tv_special_service_name, "${item.service_name}")
        helper.setText(R.id.tv_from,item.from_address)
        helper.setText(R.id.tv_to,item.to_address)
        helper.setText(R.id.tv_price,"${item.price}")

        // The route number is the item's position among the rows with the same service value. For
        // example, with services [3, 5, 3], the third row shows 2. The grouping is rebuilt over
        // all of data on every bind, and indexOf finds the first equal element.
        val groupIDSeatHashMap = data.groupBy { it.service }
        val groupList = groupIDSeatHashMap[item.service]
        val indexOf = groupList?.indexOf(item)

        helper.setText(R.id.tv_route_num,"${indexOf?.plus(1)}")
        helper.setText(R.id.tv_provide_service,"${item.supplier_names}")

        val carTypeNamesStr: String = item.car_type_names
        // Each comma-separated car type becomes one label. "a,b" gives two labels, and an empty
        // string still gives one empty label because split returns [""].
        val arrStr = carTypeNamesStr.split(",")

        val linPs = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // The same params object, with a 10px right margin, is given to every label in the row so
        // that the labels are spaced apart.
        linPs.setMargins(0,0,10,0)
        // a recycled row drops the labels of the service it showed before
        helper.getView<LinearLayout>(R.id.ll_special_service).removeAllViews()
        for (str in arrStr){
            // The label is inflated with no parent, so the params set below are what the
            // LinearLayout uses.
            val textView = View.inflate(mContext, R.layout.special_service_text,null) as TextView?
            textView?.text=str
            textView?.layoutParams=linPs
            helper.getView<LinearLayout>(R.id.ll_special_service).addView(textView)
        }

        val serviceName: String = item.service_name

        // A service name that contains this substring opens the flight dialog. Every other name
        // opens the use-car-time dialog. The listener is set again on each bind so that a recycled
        // row calls back with its current item.
        if (serviceName.contains("接机")){
            helper.getView<TextBorderView>(R.id.tbv_confirm).setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    showFlightDialog(item)
                }
            })
        }else{
            helper.getView<TextBorderView>(R.id.tbv_confirm).setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    showUseCarTimeDialog(item)
                }
            })
        }
    }

    /**
     * This only stores values. Call it before the rows can be tapped, because the confirm
     * callbacks read these fields at the time they run.
     */
    fun setParams(unifiedBase: UnifiedBase?,minDate: CalendarDate?,maxDate: CalendarDate?,approveOrderId:Int?){
        this.unifiedBase=unifiedBase
        this.minDate=minDate
        this.maxDate=maxDate
        this.approveOrderId=approveOrderId
    }

    private fun showUseCarTimeDialog(service: SpecialService){
        val useCarTimeDialog = UseCarTimeDialog(mContext)
        useCarTimeDialog.setOnDialogClickListener(object : UseCarTimeDialog.OnUseCarTimeConfirmListener {
            override fun onConfister(dialog: UseCarTimeDialog, time: String, date: CalendarDate) {
                // An empty time shows a toast and leaves the dialog open.
                if (StringUtil.isNotEmpty(time)) {
                    if (approveOrderId != null&&approveOrderId!=-1) {
                        // The date passes only when both compare calls return exactly 1. Any other
                        // result shows the out-of-range toast and returns without dismissing, so
                        // the user can pick again.
                        if (CalendarDate.compare(date, minDate) == 1 && CalendarDate.compare(maxDate, date) == 1) {
                            //用车时间需处于默认城市
                            if (service.from_city_name != unifiedBase?.city_name) {
                                // The city check always compares from_city_name, even for services
                                // 12 and 14, where fillEstimateIntent takes the city from the
                                // destination side.
                                ToastUtil.showToast(mContext, "城市请选择在审批城市")
                                return
                            }
                            var intent = Intent(mContext, EstimateActivity::class.java)
                            // The !! is needed because a mutable property cannot be smart-cast
                            // after the null check. Only the approved path adds this extra.
                            intent.putExtra("approve_flow_order_id", approveOrderId!!)
                            fillEstimateIntent(intent, date, time, service)

                            mContext.startActivity(intent)
                            dialog.dismiss()
                        } else {
                            ToastUtil.showToast(mContext, "日期请选择在审批日期之间")
                            return
                        }
                    } else {
                        var intent = Intent(mContext, EstimateActivity::class.java)
                        fillEstimateIntent(intent, date, time, service)
                        mContext.startActivity(intent)
                        dialog.dismiss()
                    }
                } else {
                    ToastUtil.showToast(mContext, "请选择用车时间")
                }
            }
        })
        useCarTimeDialog.show()
    }
    private fun showFlightDialog(service: SpecialService) {
        val flightInfoDialog = FlightInfoDialog(mContext)
        flightInfoDialog.setOnDialogClickListener(object : FlightInfoDialog.OnFlightConfirmListener {
            override fun onConfister(dialog: FlightInfoDialog, flightNo: String, time: String, date: CalendarDate, mCalendarDate: CalendarDate) {
                // Unlike the use-car path, this path does not check that time is non-empty before
                // it builds the intent.
                if (approveOrderId != null && approveOrderId != -1) {
                    if (CalendarDate.compare(date, minDate) == 1 && CalendarDate.compare(maxDate, date) == 1) {
                        //用车时间需处于默认城市
                        if (service.from_city_name != unifiedBase?.city_name) {
                            ToastUtil.showToast(mContext, "城市请选择在审批城市")
                            return
                        }
                        val intent = Intent(mContext, EstimateActivity::class.java)
                        intent.putExtra("approve_flow_order_id", approveOrderId!!)
                        fillEstimateIntent(intent, date, time, service)

                        // The flight number is trimmed, and the second calendar date from the
                        // dialog is sent as a separate extra next to the date that
                        // fillEstimateIntent writes.
                        intent.putExtra("flight_no", flightNo?.trim())
                        intent.putExtra("CalendarDate_Plane", mCalendarDate)
                        mContext.startActivity(intent)
                        dialog.dismiss()
                    } else {
                        ToastUtil.showToast(mContext, "日期请选择在审批日期之间")
                        return
                    }
                } else {
                    val intent = Intent(mContext, EstimateActivity::class.java)
                    fillEstimateIntent(intent, date, time, service)
                    intent.putExtra("flight_no", flightNo?.trim())
                    intent.putExtra("CalendarDate_Plane", mCalendarDate)
                    mContext.startActivity(intent)
                    dialog.dismiss()
                }
            }
        })
        flightInfoDialog.show()
    }

    /**
     * Writes the extras that both dialog paths share, with the same keys and the same rules. The
     * caller adds any path-specific extras and starts the activity.
     */
    private fun fillEstimateIntent(intent: Intent,date: CalendarDate?, time: String?, service: SpecialService){
        intent.putExtra("product_id", service.service)
        intent.putExtra("CalendarDate", date)
        intent.putExtra("time", time)

        // for service types 12 and 14 the from/to sides swap roles
        val base = UnifiedBase()
        // For services other than 12 and 14, the city and the start address come from the from
        // side. For 12 and 14, they come from the to side.
        if (service.service!= 12 && service.service!= 14 ){
            base.city_id = service.from_city_id
            base.city_name = service.from_city_name
        }else{
            base.city_id = service.to_city_id
            base.city_name = service.to_city_name
        }
        intent.putExtra("city", base)

        val preAddress = PreAddress()
        if (service.service!= 12 && service.service!= 14 ){
            preAddress.address=service.from_address_detail
            preAddress.displayname=service.from_address
            preAddress.lat=service.from_latitude.toDouble()
            preAddress.lng=service.from_longitude.toDouble()
        }else{
            preAddress.address=service.to_address_detail
            preAddress.displayname=service.to_address
            preAddress.lat=service.to_latitude.toDouble()
            preAddress.lng=service.to_longitude.toDouble()
        }
        intent.putExtra("address", preAddress)

        val mUnifiedBase = UnifiedBase()
        // The station always uses the side opposite the city and address above. For example,
        // service 12 gets its city from to_city_id and its station from from_city_id.
        if (service.service== 12 || service.service== 14 ){
            mUnifiedBase.city_id = service.from_city_id
            mUnifiedBase.city_name = service.from_city_name
            mUnifiedBase.longitude = service.from_longitude.toDouble()
            mUnifiedBase.latitude = service.from_latitude.toDouble()
            mUnifiedBase.name = service.from_address
        }else{
            mUnifiedBase.city_id = service.to_city_id
            mUnifiedBase.city_name = service.to_city_name
            mUnifiedBase.longitude = service.to_longitude.toDouble()
            mUnifiedBase.latitude = service.to_latitude.toDouble()
            mUnifiedBase.name = service.to_address
        }
        intent.putExtra("station", mUnifiedBase)

        // This flag marks the launch as coming from the special-service list, for EstimateActivity
        // to read.
        intent.putExtra("isSpecialService",true)
    }

}
