/*
 * A singleton no-argument callback whose invocation does nothing.
 */
package com.evtero.connect.util

object ShowErrorAction1 :
    Function0<Unit> {

    override fun invoke() {
        //do nothing
    }
}
