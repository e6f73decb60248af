/*
 * A dialog button listener that runs its lambda, whatever dialog or button fired the click.
 */
package com.evtero.connect.util

import android.content.DialogInterface

class ShowErrorClickListener(text: String, flag: Boolean, private val action: () -> Unit) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        action()
    }
}
