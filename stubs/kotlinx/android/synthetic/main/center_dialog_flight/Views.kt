// Stand-in for the Kotlin Android Extensions synthetic view properties of layout center_dialog_flight:
// each view id of the layout as a property of an Activity, a Fragment and a Dialog.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.center_dialog_flight

import android.app.Activity
import android.app.Dialog
import android.support.v4.app.Fragment
import com.elrevex.enterprisehouse100.R

val Activity.reception_tv_flight_no: android.widget.TextView get() = findViewById(R.id.reception_tv_flight_no)
/**
 * This throws when the fragment has no view, where the plugin's getter gives null, and no view is
 * cached as the plugin does.
 */
val Fragment.reception_tv_flight_no: android.widget.TextView get() = view!!.findViewById(R.id.reception_tv_flight_no)
val Dialog.reception_tv_flight_no: android.widget.TextView get() = findViewById(R.id.reception_tv_flight_no)
val Activity.reception_tv_hangban_date: android.widget.TextView get() = findViewById(R.id.reception_tv_hangban_date)
val Fragment.reception_tv_hangban_date: android.widget.TextView get() = view!!.findViewById(R.id.reception_tv_hangban_date)
val Dialog.reception_tv_hangban_date: android.widget.TextView get() = findViewById(R.id.reception_tv_hangban_date)
val Activity.reception_tv_time: android.widget.TextView get() = findViewById(R.id.reception_tv_time)
val Fragment.reception_tv_time: android.widget.TextView get() = view!!.findViewById(R.id.reception_tv_time)
val Dialog.reception_tv_time: android.widget.TextView get() = findViewById(R.id.reception_tv_time)
