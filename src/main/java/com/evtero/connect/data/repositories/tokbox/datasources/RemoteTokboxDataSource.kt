/*
 * Wraps one OpenTok video session for the app. connect builds a Session and a local Publisher from
 * the XtreamSession credentials, and the SDK's session, signal, connection and publisher callbacks
 * all land on this same object. Each callback first updates shared state (subscribers keyed by
 * stream ID, roles keyed by connection ID) and then pushes the event into a matching
 * SingleLiveEvent for observers. Call connect, then publish; pause and resume follow the host
 * lifecycle, and disconnect or reset tears everything down.
 */
package com.evtero.connect.data.repositories.tokbox.datasources

import android.content.Context
import com.evtero.connect.arch.SingleLiveEvent
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.dto.tokbox.RoleType
import com.evtero.connect.data.dto.tokbox.Signal
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import timber.log.Timber

class RemoteTokboxDataSource(private val context: Context) : TokboxDataSource, Session.SessionListener,
    Session.SignalListener, Session.ConnectionListener,
    PublisherKit.PublisherListener {

    /**
     * Keyed by stream ID, so onStreamDropped can find and destroy the subscriber of a dropped
     * stream; the interface exposes it as a mutable map.
     */
    override val subscribers = HashMap<String, Subscriber>()
    private var session: Session? = null
    private var publisher: Publisher? = null

    override val sessionConnected = SingleLiveEvent<Session>()
    override val sessionDisconnected = SingleLiveEvent<Session>()
    override val streamReceived = SingleLiveEvent<Stream>()
    override val connectionCreated = SingleLiveEvent<Connection>()
    override val connectionDestroyed = SingleLiveEvent<Connection>()
    override val streamDropped = SingleLiveEvent<Stream>()
    override val signals = SingleLiveEvent<Signal>()
    override val errors = SingleLiveEvent<OpentokError>()

    /**
     * Holds the role each remote connection announced through XT_QUEUE_ROLE signals, keyed by
     * connection ID; isModerator and hasModerator read it, and onConnectionDestroyed prunes it.
     */
    private val rolesMap = HashMap<String, RoleType>()

    override fun connect(xtreamSession: XtreamSession, userId: String): Publisher {
        reset()
        session = Session.Builder(
            context,
            xtreamSession.tokbox.apiKey,
            xtreamSession.tokbox.sessionId
        ).sessionOptions(object : Session.SessionOptions() {
            override fun useTextureViews(): Boolean {
                return true
            }
        }).build()
        // Listeners are registered before connect(token) so that callbacks produced by this
        // connection attempt reach this object.
        session?.run {
            setConnectionListener(this@RemoteTokboxDataSource)
            setSessionListener(this@RemoteTokboxDataSource)
            setSignalListener(this@RemoteTokboxDataSource)
            connect(xtreamSession.tokbox.token)
        }
        // The publisher name carries the user ID, e.g. userId "42" gives "COLLABORATOR/42"; the
        // publisher is built here but only enters the session when publish() is called.
        val name = "COLLABORATOR/$userId"
        publisher = Publisher.Builder(context).name(name).build().apply {
            setPublisherListener(this@RemoteTokboxDataSource)
            setStyle(
                "STYLE_VIDEO_SCALE",
                "STYLE_VIDEO_FILL"
            )
        }
        // publisher was assigned just above, so the non-null assertion holds.
        return publisher!!
    }

    /**
     * Tears down in reverse order of setup: each subscriber is unsubscribed and destroyed, then
     * the publisher is unpublished and destroyed, then the session disconnects. The fields are
     * nulled last so the calls above still reach the live objects.
     */
    override fun disconnect() {
        subscribers.forEach {
            session?.unsubscribe(it.value)
            it.value.destroy()
        }
        subscribers.clear()
        session?.unpublish(publisher)
        publisher?.destroy()
        session?.disconnect()
        session = null
        publisher = null
    }

    /**
     * Sends only to the given connection when one is passed, otherwise broadcasts to every
     * connection in the session.
     */
    override fun sendSignal(signal: Signal, connection: Connection?) {
        connection?.let {
            session?.sendSignal(signal.name, signal.data, it)
        }?.apply {
            Timber.d("Signal sended - Key: ${signal.name} - Value: ${signal.data}")
        } ?: run {
            session?.sendSignal(signal.name, signal.data)
            Timber.d("Signal sended - Key: ${signal.name} - Value: ${signal.data}")
        }
    }

    /**
     * Drops the session and publisher references, empties both maps and replaces each event's
     * stored value with null so nothing from a previous session lingers; like any LiveData value
     * assignment it must run on the main thread.
     */
    private fun reset() {
        session = null
        publisher = null
        sessionConnected.value = null
        sessionDisconnected.value = null
        streamReceived.value = null
        connectionCreated.value = null
        connectionDestroyed.value = null
        signals.value = null
        streamDropped.value = null
        errors.value = null
        subscribers.clear()
        rolesMap.clear()
    }

    /* Session */
    override fun onConnected(session: Session) {
        Timber.d("Session connected: ${session.sessionId}")
        sessionConnected.value = session
    }

    override fun onDisconnected(session: Session) {
        Timber.d("Session disconnected: ${session.sessionId}")
        // reset runs first because it nulls every event; setting sessionDisconnected afterwards
        // keeps this value for observers.
        reset()
        sessionDisconnected.value = session
    }

    override fun onStreamDropped(session: Session, stream: Stream) {
        Timber.d("Stream dropped: ${stream.streamId}")
        // Destroys and forgets the subscriber created for this stream in onStreamReceived; an
        // unknown stream ID does nothing.
        subscribers[stream.streamId]?.destroy()
        subscribers.remove(stream.streamId)
        streamDropped.value = stream
    }

    override fun onStreamReceived(session: Session, stream: Stream) {
        Timber.d("Stream received: ${stream.name}")
        // Every remote stream gets a subscriber with both audio and video turned off; it is
        // subscribed and stored under its stream ID.
        Subscriber.Builder(context, stream).build().also {
            it.setSubscribeToAudio(false)
            it.setSubscribeToVideo(false)
            it.setStyle(
                "STYLE_VIDEO_SCALE",
                "STYLE_VIDEO_FILL"
            )
            this.session?.subscribe(it)
            subscribers[it.stream.streamId] = it
            Timber.d("Subscriber created: ${it.stream.streamId}")
        }
        streamReceived.value = stream
    }

    override fun onError(session: Session, error: OpentokError) {
        Timber.d(error.exception)
        errors.value = error
    }

    /* Signal */
    override fun onSignalReceived(
        session: Session,
        signalKey: String,
        signalValue: String?,
        connection: Connection
    ) {
        // Signals sent by this client itself are ignored
        if (this.session?.connection?.connectionId != connection.connectionId) {
            Timber.d("Signal received - Key: $signalKey - Value: $signalValue")
            // The Signal returned for the key gets the sender's connection and raw value attached
            // before it is emitted.
            Signal.fromName(signalKey).run {
                this.connection = connection
                this.data = signalValue

                when (this) {
                    // A role signal records the sender's role, replacing any earlier role from
                    // that connection.
                    Signal.XT_QUEUE_ROLE -> {
                        val roleType = RoleType.fromName(this.data)
                        rolesMap[connection.connectionId] = roleType
                    }
                    else -> {}
                }
                signals.value = this
            }
        }
    }

    /* Connection */
    override fun onConnectionCreated(session: Session, connection: Connection) {
        connectionCreated.value = connection
    }

    override fun onConnectionDestroyed(session: Session, connection: Connection) {
        // Forgets the role of a connection that left, so hasModerator no longer counts it.
        rolesMap.remove(connection.connectionId)
        connectionDestroyed.value = connection
    }

    /* Publisher */
    override fun onStreamCreated(publisherKit: PublisherKit, stream: Stream) {}

    /**
     * Publisher errors go to the same errors event as session errors.
     */
    override fun onError(publisherKit: PublisherKit, error: OpentokError) {
        errors.value = error
    }

    override fun onStreamDestroyed(publisherKit: PublisherKit, stream: Stream) {}

    override fun resume() {
        session?.onResume()
    }

    override fun pause() {
        session?.onPause()
    }

    /**
     * Adds the publisher built in connect to the session; does nothing before connect or after
     * disconnect, when session is null.
     */
    override fun publish() {
        session?.publish(publisher)
    }

    override fun isModerator(connectionId: String): Boolean {
        // A connection counts as moderator only with role DIGITAL_STUDIO or PREMODERATOR; an ID
        // with no recorded role reads null and gives false.
        return rolesMap[connectionId] == RoleType.DIGITAL_STUDIO || rolesMap[connectionId] == RoleType.PREMODERATOR
    }

    override fun isPublisherStream(streamId: String): Boolean {
        // False while there is no publisher or its stream does not exist yet.
        return publisher?.stream?.streamId == streamId
    }

    override fun hasModerator(): Boolean {
        return rolesMap.values.any { it == RoleType.DIGITAL_STUDIO || it == RoleType.PREMODERATOR }
    }

    override fun getPublisherStreamId(): String {
        // Returns an empty string when there is no publisher stream.
        return publisher?.stream?.streamId ?: ""
    }
}
