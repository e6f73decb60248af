/*
 * Builds a session by parsing a bundled raw JSON resource with Moshi.
 */
package com.evtero.connect.data

import android.content.Context
import com.evtero.connect.R
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.util.getStringFromRawFile
import com.squareup.moshi.Moshi

class MockHelper constructor(
    private val context: Context, private val moshi: Moshi
) {

    fun loadSession(): XtreamSession = context.getStringFromRawFile(R.raw.mock_session_premoderated)
        .let {
            // The !! throws if the file's JSON is a literal null.
            moshi.adapter(XtreamSession::class.java).fromJson(it)!!
        }
}
