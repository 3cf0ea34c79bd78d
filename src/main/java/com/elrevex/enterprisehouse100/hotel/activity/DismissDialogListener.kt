/*
 * Dismisses the dialog when any of its buttons is pressed.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.content.DialogInterface

internal class DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
