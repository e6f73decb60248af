/*
 * A shared dialog button listener that closes the dialog for any button.
 */
package com.evtero.connect.util

import android.content.DialogInterface

//Dismiss dialog
object ShowErrorDismissListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
