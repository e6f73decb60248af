/*
 * A no-argument callback class whose invocation has no effect.
 */
package com.evtero.connect.util

class ShowErrorAction2 :
    Function0<Unit> {

    companion object {
        init {
            ShowErrorAction2()
        }
    }

    override fun invoke() {
        //do nothing
    }
}
