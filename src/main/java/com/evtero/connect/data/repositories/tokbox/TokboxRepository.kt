/*
 * Declares the video-session operations the app uses over OpenTok. connect takes an XtreamSession
 * and a user id and returns a Publisher, and publish, pause, resume and disconnect cover the rest
 * of the lifecycle. Session, stream, connection, signal and error events reach callers as
 * LiveData, and outgoing signals go through sendSignal.
 */
package com.evtero.connect.data.repositories.tokbox

import androidx.lifecycle.LiveData
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.dto.tokbox.Signal
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber

interface TokboxRepository {
    fun connect(xtreamSession: XtreamSession, userId: String): Publisher
    fun resume()
    fun pause()
    fun publish()
    fun disconnect()
    fun isModerator(connectionId: String): Boolean
    fun isPublisherStream(streamId: String): Boolean
    fun hasModerator(): Boolean
    fun getPublisherStreamId(): String

    /**
     * The map is keyed by String and typed as mutable, so callers can change it.
     */
    fun getSubscribers(): MutableMap<String, Subscriber>

    fun observeSessionConnected(): LiveData<Session>
    fun observeSessionDisconnected(): LiveData<Session>
    fun observeSignals(): LiveData<Signal>
    fun observeStreamCreated(): LiveData<Stream>
    fun observeStreamDropped(): LiveData<Stream>
    fun observeConnectionCreated(): LiveData<Connection>
    fun observeConnectionDestroyed(): LiveData<Connection>
    fun observeErrors(): LiveData<OpentokError>

    fun sendSignal(signal: Signal, connection: Connection?)

}
