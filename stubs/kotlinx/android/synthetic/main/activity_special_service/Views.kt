// Stand-in for the Kotlin Android Extensions synthetic view properties of layout activity_special_service:
// each view id of the layout as a property of an Activity, a Fragment and a Dialog.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_special_service

import android.app.Activity
import android.app.Dialog
import android.support.v4.app.Fragment
import com.elrevex.enterprisehouse100.R

val Activity.recycle_special_service: android.support.v7.widget.RecyclerView get() = findViewById(R.id.recycle_special_service)
/**
 * This throws when the fragment has no view, where the plugin gives null.
 */
val Fragment.recycle_special_service: android.support.v7.widget.RecyclerView get() = view!!.findViewById(R.id.recycle_special_service)
val Dialog.recycle_special_service: android.support.v7.widget.RecyclerView get() = findViewById(R.id.recycle_special_service)
