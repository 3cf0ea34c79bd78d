/*
 * Shows a centred dialog with a single time label. Tapping the label opens the car time picker,
 * whose callback stores the chosen date and a formatted time and updates the label. The confirm
 * button passes those values to the registered listener only when a non-empty time and a date are
 * both set; otherwise it shows a toast. The window is sized to 85% of the screen width and given
 * the AnimBottom animation style.
 */
package com.elrevex.enterprisehouse100.reception.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.car.activity.TimeSelectDialog as CarTimePickerDialog
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TextBorderView
import kotlinx.android.synthetic.main.center_dialog_usecar_time.*

/**
 * 用车时间选择
 */
class UseCarTimeDialog(context: Context) : Dialog(context, R.style.BottomDialog), View.OnClickListener {
    private var listener: OnUseCarTimeConfirmListener? = null
    private var useCarTime: String? = null
    private var useCarDate: CalendarDate? = null

    // Created on the first tap of the time label. The callback saves the date and either an empty
    // string (current time) or date plus a space plus HH:mm.
    private val carTimeDialog: CarTimePickerDialog by lazy {
        CarTimePickerDialog(context, object : CarTimePickerDialog.OnTimeSelectedListener {
            override fun onTimeSelected(dialog: Dialog, nowTime: Boolean, date: CalendarDate, dd: String, HH: String, mm: String) {
                useCarDate = date
                // Picking the current time keeps the date but leaves the time empty, so the label
                // shows the prompt again and confirm() rejects it.
                if (nowTime) {
                    this@UseCarTimeDialog.useCarTime = ""
                } else {
                    this@UseCarTimeDialog.useCarTime = date.yyyy_MM_dd + " " + HH + ":" + mm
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
        setContentView(R.layout.center_dialog_usecar_time)
        applyWindowStyle()
        bindClickListeners()
        // Outside touches do not close the dialog; the back arrow calls dismiss().
        setCanceledOnTouchOutside(false)
    }

    private fun bindClickListeners() {
        findViewById<TextView>(R.id.reception_tv_time).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.tbv_comfirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.toolbar_iv_left).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.reception_tv_time -> carTimeDialog.show()
            R.id.tbv_comfirm -> confirm()
            R.id.toolbar_iv_left -> dismiss()
        }
    }

    // Shows a toast and keeps the dialog open when either value is missing. On success the values
    // go to the listener, and this method does not dismiss the dialog.
    private fun confirm() {
        val useCarTimeStr = useCarTime.orEmpty()
        // Copying the field into a local lets the null check smart-cast it for the listener call.
        val useCarDate = useCarDate
        if (StringUtil.isEmpty(useCarTimeStr) || useCarDate == null) {
            ToastUtil.showToast(context, "请选择用车时间！")
        } else {
            listener?.onConfister(this, useCarTimeStr, useCarDate)
        }
    }

    /**
     * 设置Window样式
     */
    private fun applyWindowStyle() {
        val outMetrics = context.getResources().getDisplayMetrics()
        val width = outMetrics.widthPixels
        val window = getWindow()
        val lp = window!!.getAttributes()
        window.setWindowAnimations(R.style.AnimBottom)
        // For example, a 1080 px wide screen gives a 918 px dialog, centred by the gravity set
        // below.
        lp.width = (width * 0.85f).toInt()
        lp.gravity = Gravity.CENTER
        window.setAttributes(lp)
    }

    fun setOnDialogClickListener(listener: OnUseCarTimeConfirmListener) {
        this.listener = listener
    }

    // Implemented by the caller and registered through setOnDialogClickListener. It receives the
    // non-empty formatted time string and the date chosen in the picker.
    interface OnUseCarTimeConfirmListener {
        fun onConfister(dialog: UseCarTimeDialog, useCarTime: String, useCarDate: CalendarDate)
    }
}
