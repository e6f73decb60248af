/*
 * Implements TokboxRepository over the single TokboxDataSource passed in at construction. Because
 * of this, connection state, subscribers and event streams all live in that data source. Lifecycle
 * calls and the moderator and stream queries return the data source's answers unchanged. Each
 * observe method exposes one of the data source's LiveData properties.
 */
package com.evtero.connect.data.repositories.tokbox

import androidx.lifecycle.LiveData
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.dto.tokbox.Signal
import com.evtero.connect.data.repositories.tokbox.datasources.TokboxDataSource
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber

/**
 * Every method forwards to TokboxDataSource, and this class keeps no state of its own.
 */
class TokboxRepositoryImpl(private val dataSource: TokboxDataSource) : TokboxRepository {

    /**
     * The return type is inferred from dataSource.connect and must match the Publisher that the
     * interface declares.
     */
    override fun connect(xtreamSession: XtreamSession, userId: String) = dataSource.connect(xtreamSession, userId)

    override fun resume() {
        dataSource.resume()
    }

    override fun pause() {
        dataSource.pause()
    }

    override fun publish() {
        dataSource.publish()

    }

    override fun disconnect() {
        dataSource.disconnect()

    }

    override fun isModerator(connectionId: String) = dataSource.isModerator(connectionId)

    override fun isPublisherStream(streamId: String) = dataSource.isPublisherStream(streamId)

    override fun hasModerator() = dataSource.hasModerator()

    /**
     * Non-null, as the interface declares.
     */
    override fun getPublisherStreamId(): String = dataSource.getPublisherStreamId()

    /**
     * Passes dataSource.subscribers through without making a copy here, so any edits a caller
     * makes go to that same map object.
     */
    override fun getSubscribers(): MutableMap<String, Subscriber> = dataSource.subscribers

    override fun observeSessionConnected(): LiveData<Session> {
        return dataSource.sessionConnected
    }

    override fun observeSessionDisconnected(): LiveData<Session> {
        return dataSource.sessionDisconnected
    }

    override fun observeSignals(): LiveData<Signal> {
        return dataSource.signals
    }

    /**
     * Backed by the data source's streamReceived property, even though the names differ.
     */
    override fun observeStreamCreated(): LiveData<Stream> {
        return dataSource.streamReceived
    }

    override fun observeStreamDropped(): LiveData<Stream> {
        return dataSource.streamDropped
    }

    override fun observeConnectionCreated(): LiveData<Connection> {
        return dataSource.connectionCreated
    }

    override fun observeConnectionDestroyed(): LiveData<Connection> {
        return dataSource.connectionDestroyed
    }

    override fun observeErrors(): LiveData<OpentokError> {
        return dataSource.errors
    }

    /**
     * A null connection is passed on unchanged, and the data source decides how to handle it.
     */
    override fun sendSignal(signal: Signal, connection: Connection?) {
        dataSource.sendSignal(signal, connection)
    }
}
