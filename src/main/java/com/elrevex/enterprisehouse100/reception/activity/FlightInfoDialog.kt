/*
 * Shows a centred dialog that collects a flight number, a flight date and a car-use time, then
 * hands all three to a registered listener. Tapping a row opens one of two pickers, each built on
 * first use: a list of date strings or the car time picker. Each picker's callback stores its
 * choice in a field and writes it into a label. confirm() checks the flight number, then the car
 * time, then the flight date, and calls the listener only when all three are present. If no
 * listener was set with setOnDialogClickListener, confirming has no effect.
 */
package com.elrevex.enterprisehouse100.reception.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.car.activity.TimeSelectDialog as CarTimePickerDialog
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.pickerview.ChoiceAlertDialog
import kotlinx.android.synthetic.main.center_dialog_flight.*
import java.util.Calendar

class FlightInfoDialog(context: Context) :
        Dialog(context, R.style.BottomDialog), View.OnClickListener {
    private var listener: OnFlightConfirmListener? = null
    /**
     * Holds the date, a space and HH:mm. It is set to empty when the picker reports the current
     * time, which later makes confirm() reject it.
     */
    private var useCarTime: String? = null
    private var useCarDate: CalendarDate? = null
    private var flightDate: CalendarDate? = null
    /**
     * Holds 32 consecutive date strings (indexes 0 to 31) starting two days before today, so if
     * today is the 10th the first entry is the 8th. The picked string is parsed back into
     * flightDate and shown in the date label.
     */
    private val dialogPlaneDate: ChoiceAlertDialog by lazy {
        val planeDate: MutableList<String> = mutableListOf()
        val calendar = Calendar.getInstance()
        // Calendar is lenient by default, so subtracting 2 on the 1st rolls back into the previous
        // month rather than failing.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 2)
        // Calendar.MONTH is zero-based, hence the +1 to get a 1-based month for CalendarDate.
        val date = CalendarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        for (i in 0..31) {
            planeDate.add(date.yyyy_MM_dd)
            date.day += 1
        }
        ChoiceAlertDialog(context, object : ChoiceAlertDialog.OnItemSelectedListener {
            override fun onItemSelected(dialog: Dialog, index: Int, item: String) {
                flightDate = CalendarDate.parseDate(item)
                reception_tv_hangban_date.text = flightDate?.yyyy_MM_dd
            }
        }, planeDate)
    }
    private val carTimeDialog: CarTimePickerDialog by lazy {
        CarTimePickerDialog(context, object : CarTimePickerDialog.OnTimeSelectedListener {
            override fun onTimeSelected(dialog: Dialog, nowTime: Boolean, date: CalendarDate, dd: String, HH: String, mm: String) {
                useCarDate = date
                // Choosing the current time still stores the date but leaves the time string
                // empty, so the label falls back to the prompt and confirm() still refuses.
                if (nowTime) {
                    this@FlightInfoDialog.useCarTime = ""
                } else {
                    this@FlightInfoDialog.useCarTime = date.yyyy_MM_dd + " " + HH + ":" + mm
                }
                if (StringUtil.isEmpty(useCarTime)) {
                    reception_tv_time?.text = "请选择用车时间"
                } else {
                    reception_tv_time?.text = useCarTime
                }
            }
        }, 30, 6, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.center_dialog_flight)
        applyDialogWidth(context, this)
        // Listeners are bound after setContentView because findViewById needs the inflated layout.
        bindClickListeners()
        // Outside touches do not dismiss the dialog; the back arrow in the toolbar calls
        // dismiss().
        setCanceledOnTouchOutside(false)
    }

    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.reception_rl_bot).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.reception_rl_hangban_no).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.reception_rl_flight_date).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.tbv_comfirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.toolbar_iv_left).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.reception_rl_bot -> carTimeDialog.show()
            R.id.reception_rl_flight_date -> dialogPlaneDate.show()
            R.id.tbv_comfirm -> confirm()
            R.id.toolbar_iv_left -> dismiss()
        }
    }

    /**
     * Each failed check shows a toast and leaves the dialog open. A successful check passes the
     * values on but does not dismiss the dialog itself.
     */
    private fun confirm() {
        val flightNo = reception_tv_flight_no.text.toString()
        val useCarTimeStr = useCarTime.orEmpty()
        // Copying the field into a local lets the null check smart-cast it to the non-null
        // CalendarDate the listener needs.
        val useCarDate = useCarDate
        if (StringUtil.isEmpty(flightNo)) {
            ToastUtil.showToast(context, "请输入航班号！")
            return
        } else if (StringUtil.isEmpty(useCarTimeStr) || useCarDate == null) {
            ToastUtil.showToast(context, "请选择用车时间！")
            return
        } else {
            val flightDat = flightDate
            if (flightDat == null) {
                ToastUtil.showToast(context, "请选择起飞日期!")
            } else {
                listener?.onConfister(this, reception_tv_flight_no.text.toString(), useCarTimeStr, useCarDate, flightDat)
            }
        }
    }

    private fun applyDialogWidth(context: Context, dialog: Dialog) {
        val outMetrics = context.getResources().getDisplayMetrics()
        val width = outMetrics.widthPixels
        val window = dialog.getWindow()
        val lp = window!!.getAttributes()
        // For example, a 1080 px wide screen gives a 918 px dialog.
        lp.width = (width * 0.85f).toInt()
        lp.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(lp)
    }

    fun setOnDialogClickListener(listener: OnFlightConfirmListener) {
        this.listener = listener
    }

    interface OnFlightConfirmListener {
        fun onConfister(dialog: FlightInfoDialog, flightNo: String, useCarTime: String, useCarDate: CalendarDate, flightDate: CalendarDate)
    }
}
