/*
 * Declares the contract for a video-session data source. Session, stream, connection, signal and
 * error events are exposed read-only as LiveData, while the subscriber map and the methods let
 * callers connect, publish, signal and query the roles of participants.
 */
package com.evtero.connect.data.repositories.tokbox.datasources

import androidx.lifecycle.LiveData
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.dto.tokbox.Signal
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber

interface TokboxDataSource {
    val sessionConnected: LiveData<Session>
    val sessionDisconnected: LiveData<Session>
    val streamReceived: LiveData<Stream>
    val connectionCreated: LiveData<Connection>
    val connectionDestroyed: LiveData<Connection>
    val streamDropped: LiveData<Stream>
    val signals: LiveData<Signal>
    val errors: LiveData<OpentokError>

    /**
     * Mutable, so callers can change it directly; the implementation keys it by stream ID.
     */
    val subscribers: MutableMap<String, Subscriber>

    /**
     * Returns the local Publisher at once, but it only joins the session when publish() is called.
     */
    fun connect(xtreamSession: XtreamSession, userId: String): Publisher
    fun disconnect()
    fun publish()
    fun pause()
    fun resume()
    fun sendSignal(signal: Signal, connection: Connection?)
    fun isModerator(connectionId: String): Boolean
    fun isPublisherStream(streamId: String): Boolean
    fun getPublisherStreamId(): String
    fun hasModerator(): Boolean
}
