// Stand-in for the Kotlin Android Extensions synthetic view properties of layout activity_choose_railway_station:
// each view id of the layout as a property of an Activity, a Fragment and a Dialog.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_choose_railway_station

import android.app.Activity
import android.app.Dialog
import android.support.v4.app.Fragment
import com.elrevex.enterprisehouse100.R

val Activity.classify_morelist: android.widget.ListView get() = findViewById(R.id.classify_morelist)
/**
 * This throws when the fragment has no view, where the plugin's getter gives null.
 */
val Fragment.classify_morelist: android.widget.ListView get() = view!!.findViewById(R.id.classify_morelist)
val Dialog.classify_morelist: android.widget.ListView get() = findViewById(R.id.classify_morelist)
