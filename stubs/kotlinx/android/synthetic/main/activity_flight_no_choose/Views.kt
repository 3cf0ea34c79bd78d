// Stand-in for the Kotlin Android Extensions synthetic view properties of layout activity_flight_no_choose:
// each view id of the layout as a property of an Activity, a Fragment and a Dialog.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_flight_no_choose

import android.app.Activity
import android.app.Dialog
import android.support.v4.app.Fragment
import com.elrevex.enterprisehouse100.R

val Activity.img_empty: android.widget.ImageView get() = findViewById(R.id.img_empty)
/**
 * This throws when the fragment has no view, where the plugin's getter gives null, and no view is
 * cached as the plugin does.
 */
val Fragment.img_empty: android.widget.ImageView get() = view!!.findViewById(R.id.img_empty)
val Dialog.img_empty: android.widget.ImageView get() = findViewById(R.id.img_empty)
val Activity.recycle_flight_no: android.support.v7.widget.RecyclerView get() = findViewById(R.id.recycle_flight_no)
val Fragment.recycle_flight_no: android.support.v7.widget.RecyclerView get() = view!!.findViewById(R.id.recycle_flight_no)
val Dialog.recycle_flight_no: android.support.v7.widget.RecyclerView get() = findViewById(R.id.recycle_flight_no)
val Activity.toolbar_title_date: android.widget.TextView get() = findViewById(R.id.toolbar_title_date)
val Fragment.toolbar_title_date: android.widget.TextView get() = view!!.findViewById(R.id.toolbar_title_date)
val Dialog.toolbar_title_date: android.widget.TextView get() = findViewById(R.id.toolbar_title_date)
