/*
 * Lets a host receive every session status the state screen handles.
 */
package com.evtero.connect.ui.session

interface SessionCallback {
	fun onStatusChanged(status: SessionViewModel.Status)
}
