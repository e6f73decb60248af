/*
 * Runs one live video session for a contributor. It connects through TokboxRepository, listens to
 * that repository's session, connection, stream, signal and error LiveData with forever-observers,
 * and turns those events into LiveData for the UI. Signal handlers share private state: the queue
 * position, the last ProductionData, and the liveTesting and onAir flags. Most handlers then call
 * refreshState, which recomputes status, the current multimedia and which subscribers receive
 * audio or video. A restart goes through disconnect(true), and restartOnDisconnect then makes the
 * disconnected listener call connect() again with the stored xtreamSession.
 */
package com.evtero.connect.ui.session

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evtero.connect.arch.CoroutineScopeViewModel
import com.evtero.connect.arch.SingleLiveEvent
import com.evtero.connect.data.dto.DSError
import com.evtero.connect.data.dto.evtero.XtreamSession
import com.evtero.connect.data.dto.tokbox.Mode
import com.evtero.connect.data.dto.tokbox.Multimedia
import com.evtero.connect.data.dto.tokbox.ProductionData
import com.evtero.connect.data.dto.tokbox.ProgramType
import com.evtero.connect.data.dto.tokbox.Queue
import com.evtero.connect.data.dto.tokbox.Signal
import com.evtero.connect.data.dto.tokbox.SignalLockName
import com.evtero.connect.data.dto.tokbox.SignalRedirectTo
import com.evtero.connect.data.repositories.tokbox.TokboxRepository
import com.evtero.connect.usecases.ClearLocationUseCase
import com.evtero.connect.usecases.GetSessionUseCase
import com.evtero.connect.usecases.multimedia.GetMultimediaUseCase
import com.evtero.connect.usecases.multimedia.IsDownloadingUseCase
import com.evtero.connect.usecases.multimedia.StartMultimediaDownloadUseCase
import com.evtero.connect.usecases.multimedia.StartVideosDownloadUseCase
import com.evtero.connect.usecases.multimedia.StopDownloadsUseCase
import com.evtero.connect.usecases.signals.SendSignalIdentityUseCase
import com.evtero.connect.usecases.signals.SendSignalLocationUseCase
import com.evtero.connect.usecases.signals.SendSignalRequestRoleUseCase
import com.evtero.connect.usecases.signals.SendSignalRoleUseCase
import com.evtero.connect.usecases.signals.SendSignalUserNameCase
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * The constructor's xtreamSession and userName only seed the mutable xtreamSession property and
 * the userName LiveData. userId is public and mutable, and init fills it when null.
 */
class SessionViewModel(
    application: Application,
    private val getSessionUseCase: GetSessionUseCase,
    private val startVideosDownloadUseCase: StartVideosDownloadUseCase,
    private val getMultimediaUseCase: GetMultimediaUseCase,
    private val startMultimediaDownloadUseCase: StartMultimediaDownloadUseCase,
    private val isDownloadingUseCase: IsDownloadingUseCase,
    private val stopDownloadsUseCase: StopDownloadsUseCase,
    private val sendSignalRoleUseCase: SendSignalRoleUseCase,
    private val sendSignalUserNameCase: SendSignalUserNameCase,
    private val sendSignalIdentityUseCase: SendSignalIdentityUseCase,
    private val sendSignalRequestRoleUseCase: SendSignalRequestRoleUseCase,
    private val sendSignalLocationUseCase: SendSignalLocationUseCase,
    private val clearLocationUseCase: ClearLocationUseCase,
    private val tokboxRepository: TokboxRepository,
    private val moshi: Moshi,
    var userId: String? = null,
    xtreamSession: XtreamSession,
    userName: String
) : CoroutineScopeViewModel(application) {

    /**
     * Values published on status. Only connect() writes a value directly; everything else goes
     * through setStatus, which drops repeated values.
     */
    enum class Status {
        CONNECTING,
        LIVE,
        LIVE_TESTING,
        WAITING,
        WAITING_QUEUE,
        WAITING_MODERATION,
        QUEUE_FULL
    }

    /**
     * Replaced when getSession succeeds, so the connect() that follows the restart joins the newly
     * fetched session.
     */
    var xtreamSession: XtreamSession = xtreamSession
    val status = MutableLiveData(Status.CONNECTING)
    val streamNameLocked = MutableLiveData(false)
    /**
     * Holds only the subscribers whose stream is an enabled production video, ordered as in that
     * list. refreshState rebuilds it on every pass.
     */
    val subscribers = MutableLiveData<ArrayList<Subscriber>>(arrayListOf())
    val videoPresent = MutableLiveData(false)
    val errors = SingleLiveEvent<DSError>()
    val userName = MutableLiveData<String?>()
    val publisher = MutableLiveData<Publisher?>()
    /**
     * Null until connect() or the poll first sets it. The timer writes it from its own thread,
     * which is why it uses postValue there.
     */
    val downloading = MutableLiveData<Boolean?>()
    /**
     * Raised when the session drops while no restart is pending and the queue did not reject this
     * client.
     */
    val reconnectPrompt = SingleLiveEvent(false)
    val intercomOn = MutableLiveData(false)
    val sessionStarted = SingleLiveEvent<Unit>()
    val programType = MutableLiveData<ProgramType?>(null)
    val currentMultimedia = MutableLiveData<Multimedia?>(null)
    val sessionReset = SingleLiveEvent<Unit>()
    /**
     * Set true once the queue allows this client, right after publish() is requested.
     */
    val queueAllowed = SingleLiveEvent(false)


    /**
     * The last production update decoded from XT_ON_PRODUCTION_UPDATED. It is null before the
     * first update and after each connect().
     */
    private var production: ProductionData? = null
    private var pollTimer: Timer? = null
    private var restartOnDisconnect = false
    /**
     * Set only by refreshState, for Mode.LIVE with an active video. EVENT_LIVE_START and
     * EVENT_LIVE_STOP change status only while it is true.
     */
    private var onAir = false
    /**
     * Moved by the XT_QUEUE_* signals. refreshState grants subscriptions and live status only
     * while it is ALLOWED.
     */
    private var queue: Queue = Queue.UNKNOWN
    /**
     * The multimedia list fetched for this session. Production entries select from it by id.
     */
    private val multimedias = arrayListOf<Multimedia>()
    /**
     * Starts true and is not reset by connect(), so going on air before EVENT_LIVE_START shows
     * LIVE_TESTING.
     */
    private var liveTesting = true

    init {
        // Runs in the view model's scope, concurrently with the connection rather than before it.
        launch {
            startVideosDownloadUseCase.startVideosDownload()
        }
        // Must run before connect(), which dereferences userId with !!.
        if (userId == null) {
            userId = UUID.randomUUID().toString()
        }
        this.userName.value = userName
        connect()
    }

    /**
     * Runs after each successful getMultimedias fetch, on the list that fetch just stored.
     */
    fun startMultimediaDownloads() = launch {
        startMultimediaDownloadUseCase.startMultimediaDownload(multimedias)
    }

    fun startPolling() {
        // The null check makes repeated calls harmless, since restartPolling and every connect()
        // reach here while a timer may already run.
        if (pollTimer == null) {
            // The first poll comes 1000 ms after scheduling and then repeats every 1000 ms on the
            // timer's thread.
            pollTimer = Timer("default", false).apply {
                scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        downloading.postValue(isDownloadingUseCase.isDownloading())
                    }
                }, 1000, 1000)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // NonCancellable gives the stop call a job that a cancelled scope cannot cancel.
        launch(NonCancellable) {
            stopDownloadsUseCase.stopDownloads()
        }
        // Cleared before disconnecting, so if the disconnected listener still fires it prompts
        // instead of starting a new connection.
        restartOnDisconnect = false
        tokboxRepository.disconnect()
        tokboxRepository.observeSessionDisconnected().removeObserver(sessionDisconnectedListener)
        tokboxRepository.observeSessionConnected().removeObserver(sessionConnectedListener)
        tokboxRepository.observeConnectionCreated().removeObserver(connectionCreatedListener)
        tokboxRepository.observeConnectionDestroyed().removeObserver(connectionDestroyedListener)
        tokboxRepository.observeStreamCreated().removeObserver(streamCreatedListener)
        tokboxRepository.observeStreamDropped().removeObserver(streamDestroyedListener)
        tokboxRepository.observeSignals().removeObserver(signalListener)
        tokboxRepository.observeErrors().removeObserver(onErrorObserver)
        // Purge and cancel stop the poll. Nulling the field lets startPolling create a fresh
        // timer.
        pollTimer?.purge()
        pollTimer?.cancel()
        pollTimer = null
    }

    /**
     * Resets all per-session state first, because this also runs as the restart after
     * disconnect(true). Otherwise the queue, production and multimedia of the old session would
     * carry over into the new one.
     */
    private fun connect(): Job = launch {
        status.value = Status.CONNECTING
        queue = Queue.UNKNOWN
        subscribers.value = arrayListOf()
        currentMultimedia.value = null
        multimedias.clear()
        videoPresent.value = false
        production = null
        reconnectPrompt.value = false
        intercomOn.value = false
        queueAllowed.value = false

        // Started as a separate coroutine, so clearing the stored location does not delay the
        // connection.
        this@SessionViewModel.launch {
            clearLocationUseCase.clearLocation()
        }

        // The returned publisher is what switchCamera and setPublishAudio act on.
        publisher.value = tokboxRepository.connect(
            xtreamSession = xtreamSession,
            userId = userId!!
        )
        downloading.value = isDownloadingUseCase.isDownloading()
        // Observers attach only after the connect call returns. The session, connection and stream
        // listeners skip null values.
        tokboxRepository.observeSessionDisconnected().observeForever(sessionDisconnectedListener)
        tokboxRepository.observeSessionConnected().observeForever(sessionConnectedListener)
        tokboxRepository.observeConnectionCreated().observeForever(connectionCreatedListener)
        tokboxRepository.observeConnectionDestroyed().observeForever(connectionDestroyedListener)
        tokboxRepository.observeStreamCreated().observeForever(streamCreatedListener)
        tokboxRepository.observeStreamDropped().observeForever(streamDestroyedListener)
        tokboxRepository.observeSignals().observeForever(signalListener)
        tokboxRepository.observeErrors().observeForever(onErrorObserver)
        startPolling()
    }

    fun switchCamera() {
        // Does nothing until connect() has stored a publisher.
        publisher.value?.cycleCamera()
    }

    /**
     * A connected session drops the restart flag and returns to WAITING.
     */
    private val sessionConnectedListener = Observer<Session> {
        if (it != null) {
            restartOnDisconnect = false
            setStatus(Status.WAITING)
            sessionStarted.clear()
            sessionReset.clear()
        }
    }

    /**
     * Branch order matters. A rejection wins and keeps QUEUE_FULL. Without restartOnDisconnect the
     * user is asked to reconnect. Only a restart requested by disconnect(true) calls connect() again.
     */
    private val sessionDisconnectedListener = Observer<Session> {
        if (it != null) {
            if (queue == Queue.REJECTED) {
                setStatus(Status.QUEUE_FULL)
            } else if (queue != Queue.REJECTED && restartOnDisconnect.not()) {
                reconnectPrompt.value = true
            } else if (restartOnDisconnect) {
                connect()
            }
        }
    }

    /**
     * For each new connection in the session, this asks for its role, sends it this client's
     * location, and recomputes state, because a moderator may just have joined.
     */
    private val connectionCreatedListener = Observer<Connection> {
        if (it != null) {
            sendSignalRequestRoleUseCase.sendRoleRequest(it)
            sendLocation(it)
            refreshState(this@SessionViewModel)
        }
    }

    private fun sendLocation(connection: Connection) = launch {
        sendSignalLocationUseCase.execute(connection)
    }

    /**
     * A leaving connection may be the last moderator, in which case refreshState mutes every
     * subscription.
     */
    private val connectionDestroyedListener = Observer<Connection> {
        if (it != null) {
            refreshState(this@SessionViewModel)
        }
    }

    /**
     * A new stream may carry a streamId the production already lists, so subscriptions are
     * recomputed.
     */
    private val streamCreatedListener = Observer<Stream> {
        if (it != null) {
            refreshState(this@SessionViewModel)
        }
    }

    private val streamDestroyedListener = Observer<Stream> {
        if (it != null) {
            // Subscriptions are reset only when a moderator's stream drops.
            val connectionId: String = it.connection.connectionId
            if (tokboxRepository.isModerator(connectionId)) {
                resetSubscriptions()
            }
        }
    }

    /**
     * Dispatches on the signal type. data holds either Moshi JSON or a stream or subscriber id,
     * and handlers that read data or connection with !! require the signal to carry them.
     */
    private val signalListener = Observer<Signal> {
        when (it) {
            Signal.XT_LOCK_STREAM_NAME -> {
                val adapter: JsonAdapter<SignalLockName> = moshi.adapter(SignalLockName::class.java)
                // A payload that decodes to null still sets an empty name and locks it.
                val signalLockName = adapter.fromJson(it.data!!)
                changeUserName(signalLockName?.name ?: "")
                streamNameLocked.value = true
            }
            Signal.XT_INTERCOM_ON -> {
                // data is the subscriber id whose audio is switched.
                setSubscriberAudio(this@SessionViewModel, it.data!!, true)
            }
            Signal.XT_INTERCOM_OFF -> {
                setSubscriberAudio(this@SessionViewModel, it.data!!, false)
            }
            Signal.XT_ON_COLLABORATOR_APPROVED -> {
                val adapter: JsonAdapter<SignalRedirectTo> =
                    moshi.adapter(SignalRedirectTo::class.java)
                // Approval redirects the client: getSession fetches the target session and
                // restarts the connection on it.
                val signalRedirectTo = adapter.fromJson(it.data!!)
                if (signalRedirectTo != null) {
                    getSession(signalRedirectTo.sessionId)
                }
            }
            Signal.XT_ON_PRODUCTION_UPDATED -> {
                val adapter: JsonAdapter<ProductionData> =
                    moshi.adapter(ProductionData::class.java)
                // Replaces the whole production. A null decode drops it, and refreshState then
                // publishes an empty subscriber list without touching subscriber flags.
                production = adapter.fromJson(it.data!!)
                refreshState(this@SessionViewModel)
            }
            // Disconnects without restart, and only when the given stream is this client's own.
            Signal.XT_ON_COLLABORATOR_REJECTED, Signal.XT_ON_STREAM_REMOVED -> {
                val isPublisherStream = tokboxRepository.isPublisherStream(it.data!!)

                if (isPublisherStream) {
                    disconnect()
                }
            }
            Signal.XT_ON_SESSION_ENDED -> {
                disconnect()
            }
            // Replies only to the requesting connection, with this client's role type.
            Signal.XT_QUEUE_ROLE_REQUESTED -> {
                sendSignalRoleUseCase.sendRole(
                    xtreamSession.role.type,
                    it.connection!!
                )
            }
            Signal.XT_ON_STREAM_IDENTITY_REQUESTED -> {
                // Replies to the requesting connection with userId, which init guarantees is set.
                sendSignalIdentityUseCase.sendIdentity(
                    userId!!,
                    it.connection!!
                )
            }
            Signal.XT_ON_STREAM_NAME_REQUESTED -> {
                val name = this@SessionViewModel.userName.value ?: ""
                // Replies with the current name, or an empty string before one exists.
                sendSignalUserNameCase.sendUserName(name, it.connection)
            }
            Signal.XT_ON_CLEAR_PRODUCTION -> {
                // Empties the production's lists in place rather than dropping it, then recomputes
                // state from the emptied production.
                production?.clearLists()
                refreshState(this@SessionViewModel)
            }
            Signal.EVENT_LIVE_START -> {
                // Recorded even when off air, so the next refreshState that puts the client on air
                // picks LIVE.
                liveTesting = false
                if (onAir) {
                    setStatus(Status.LIVE)
                }
            }
            Signal.EVENT_LIVE_STOP -> {
                liveTesting = true
                if (onAir) {
                    setStatus(Status.LIVE_TESTING)
                }
            }
            Signal.XT_QUEUE_COLLABORATOR_QUEUED->{
                // A queued client is off air until it is allowed again.
                onAir = false
                queue = Queue.QUEUED
                refreshState(this@SessionViewModel)
            }
            Signal.XT_QUEUE_COLLABORATOR_ALLOWED->{
                // queue becomes ALLOWED before the refreshState at the end, so listed streams get
                // subscribed. The multimedia fetch is asynchronous and refreshes state again when
                // it returns.
                queue = Queue.ALLOWED
                getMultimedias()
                tokboxRepository.publish()
                queueAllowed.value = true
                refreshState(this@SessionViewModel)
            }
            // queue is set to REJECTED before disconnecting, so sessionDisconnectedListener keeps
            // QUEUE_FULL instead of prompting a reconnect.
            Signal.XT_QUEUE_COLLABORATOR_REJECTED->{
                queue = Queue.REJECTED
                setStatus(Status.QUEUE_FULL)
                disconnect()
            }
            Signal.XT_EVENT_UPDATE_MULTIMEDIA -> {
                // Refetches the multimedia list; the fetch also restarts downloads and refreshes
                // state.
                getMultimedias()
            }
            else -> {
                Timber.v("GO TO ELSE BRANCH!!!!!!")
            }
        }

    }

    private val onErrorObserver = Observer<OpentokError> {
    }

    /**
     * On success (ifRight) the fetched list replaces multimedias, downloads start and state
     * refreshes. A failure is only logged, and the previous list stays.
     */
    private fun getMultimedias() = launch {
        getMultimediaUseCase.getMultimedia(xtreamSession.tokbox.sessionId).fold(
            ifRight = {
                multimedias.clear()
                multimedias.addAll(it)
                startMultimediaDownloads()
                refreshState(this@SessionViewModel)
            },
            ifLeft = {
                Timber.d(it)
            }
        )
    }

    /**
     * Also pauses the session. restartPolling resumes both, and startPolling does nothing if a timer
     * is still active.
     */
    fun stopPolling() {
        tokboxRepository.pause()
        pollTimer?.purge()
        pollTimer?.cancel()
        pollTimer = null
    }

    /**
     * Resumes the session that stopPolling paused and restarts the poll.
     */
    fun restartPolling() {
        tokboxRepository.resume()
        startPolling()
    }

    /**
     * Mutes every subscriber the repository holds, not only the allowed ones, and leaves the
     * subscribers LiveData unchanged.
     */
    fun resetSubscriptions() {
        for (subscriber in tokboxRepository.getSubscribers()) {
            subscriber.value.setSubscribeToVideo(false)
            subscriber.value.setSubscribeToAudio(false)
        }
        setStatus(Status.WAITING)
    }

    /**
     * The name is stored locally and sent with a null target connection.
     */
    fun changeUserName(userName: String) {
        this.userName.value = userName
        sendStreamName(userName, null)
    }

    fun setPublishAudio(isOn: Boolean) {
        publisher.value?.publishAudio = isOn
    }

    /**
     * Repeated values are dropped, so observers and the log see only real transitions.
     */
    fun setStatus(newStatus: Status) {
        if (status.value != newStatus) {
            Timber.d("Session status: " + newStatus.name)
            status.value = newStatus
        }
    }


    fun sendStreamName(name: String, toConnection: Connection?) {
        sendSignalUserNameCase.sendUserName(name, toConnection)
    }

    /**
     * code is the sessionId from XT_ON_COLLABORATOR_APPROVED. On success the name is locked, the
     * new session is stored and the current one is torn down with restart. On failure the client
     * stays where it is.
     */
    private fun getSession(code: String) = launch {
        getSessionUseCase.getSession(code).fold(
            ifRight = {
                streamNameLocked.value = true
                restartOnDisconnect = true
                xtreamSession = it
                connectToSession()
            },
            ifLeft = {
                Timber.d(it)
            }
        )
    }

    private fun connectToSession() {
        restartOnDisconnect = true
        disconnect(true)
    }

    // When restart is set, the session reconnects once the disconnect is reported.
    private fun disconnect(restart: Boolean = false) {
        restartOnDisconnect = restart
        tokboxRepository.disconnect()
    }

    companion object {

        /**
         * Recomputes status, current multimedia and subscriptions from the connection, the queue
         * and the last production data. It runs after every connection, stream or production
         * change. Without a moderator in the session, all subscriptions are muted instead.
         */
        private fun refreshState(viewModel: SessionViewModel) {
            if (viewModel.tokboxRepository.hasModerator()) {

                // Reset on each pass, so a client that loses its active video, leaves ALLOWED or
                // is in PREMODERATED mode is not on air.
                viewModel.onAir = false
                // Status changes only for ALLOWED and QUEUED. Any other queue value, such as
                // UNKNOWN or REJECTED, keeps the current status.
                if (viewModel.queue == Queue.ALLOWED) {
                    when (viewModel.xtreamSession.role.mode) {
                        Mode.LIVE -> {
                            // A null production counts as no active video. Example: Mode.LIVE with
                            // an active video and liveTesting true gives LIVE_TESTING; after
                            // EVENT_LIVE_START it gives LIVE.
                            if (viewModel.production?.hasActiveVideo() == true) {
                                viewModel.onAir = true
                                if (viewModel.liveTesting) {
                                    viewModel.setStatus(Status.LIVE_TESTING)
                                } else {
                                    viewModel.setStatus(Status.LIVE)
                                }
                            } else {
                                viewModel.setStatus(Status.WAITING)
                            }
                        }
                        Mode.PREMODERATED -> {
                            if (viewModel.production?.hasActiveVideo() == true) {
                                viewModel.setStatus(Status.LIVE)
                            } else {
                                viewModel.setStatus(Status.WAITING_MODERATION)
                            }
                        }
                        else -> {}
                    }
                } else if (viewModel.queue == Queue.QUEUED) {
                    viewModel.setStatus(Status.WAITING_QUEUE)
                }

                // Stays empty when production is null, so subscribers is published as an empty
                // list.
                val allowedSubscribers = arrayListOf<Subscriber>()
                viewModel.production?.let { production ->

                    val allowedVideoSubscriptions = arrayListOf<String>()
                    val allowedAudioSubscriptions = arrayListOf<String>()
                    // This client's own publisher stream is excluded, so it never subscribes to
                    // itself.
                    allowedVideoSubscriptions.addAll(
                        production.videos
                            .filter {
                                it.isEnabled && viewModel.tokboxRepository.isPublisherStream(
                                    it.streamId
                                ).not()
                            }
                            .map { it.streamId }
                    )

                    allowedAudioSubscriptions.addAll(
                        production.audios
                            .filter {
                                it.isEnabled && viewModel.tokboxRepository.isPublisherStream(
                                    it.streamId
                                ).not()
                            }
                            .map { it.streamId }
                    )
                    // Keeps enabled production entries with a known program type, in production
                    // order.
                    val multimedias =
                        production.multimedia.filter { it.isEnabled && it.getProgramType() != ProgramType.UNKNOWN }
                    val multimediasToUse = arrayListOf<Multimedia>()
                    // Matches them by id against the fetched list, and the first match becomes
                    // current. Example: production enables B then A and only A was fetched, so A
                    // is current.
                    multimedias.forEach { multimedia ->
                        multimediasToUse.addAll(viewModel.multimedias.filter { it.id == multimedia.id })
                    }
                    val multimedia = multimediasToUse.firstOrNull()
                    multimedia?.let {
                        // Copies the matching production entry's program type onto the fetched
                        // object as onProgramType.
                        multimedia.onProgramType =
                            multimedias.firstOrNull { it.id == multimedia.id }?.getProgramType()
                                ?: ProgramType.UNKNOWN
                    }
                    if (multimedia != null) {
                        // A different multimedia replaces the current one along with its type. The
                        // same one updates programType only when its type changed to a known
                        // value.
                        if (viewModel.currentMultimedia.value != multimedia) {
                            viewModel.currentMultimedia.value = multimedia
                            viewModel.programType.value = multimedia.getProgramType()
                        } else if (
                            viewModel.programType.value != multimedia.getProgramType() &&
                            multimedia.getProgramType() != ProgramType.UNKNOWN
                        ) {
                            viewModel.programType.value = multimedia.getProgramType()
                        }
                    } else {
                        viewModel.currentMultimedia.value = null
                        viewModel.programType.value = null
                    }

                    // Repository keys are compared with the streamId lists. Listed streams receive
                    // media only while queue is ALLOWED, unlisted ones are muted, and only
                    // video-listed subscribers are published.
                    for (subscriber in viewModel.tokboxRepository.getSubscribers()) {
                        if (allowedVideoSubscriptions.contains(subscriber.key)) {
                            subscriber.value.setSubscribeToVideo(viewModel.queue == Queue.ALLOWED)
                            allowedSubscribers.add(subscriber.value)
                        } else {
                            subscriber.value.setSubscribeToVideo(false)
                        }
                        if (allowedAudioSubscriptions.contains(subscriber.key)) {
                            subscriber.value.setSubscribeToAudio(viewModel.queue == Queue.ALLOWED)
                        } else {
                            subscriber.value.setSubscribeToAudio(false)
                        }
                    }

                    // Orders by position in the production's video list. Example: videos [s2, s1]
                    // put the subscriber of s2 first.
                    if (allowedSubscribers.size > 1) {
                        allowedSubscribers.sortBy { allowedVideoSubscriptions.indexOf(it.stream.streamId) }
                    }

                }

                // True only when an enabled production video is this client's own stream; false
                // when production is null.
                viewModel.videoPresent.value = viewModel.production?.let {
                    it.videos.firstOrNull { video ->
                        video.isEnabled && viewModel.tokboxRepository.isPublisherStream(video.streamId)
                    } != null
                } ?: false
                viewModel.subscribers.value = allowedSubscribers
            } else {
                // With no moderator present, everything is muted and status returns to WAITING,
                // while subscribers keeps its last value.
                viewModel.resetSubscriptions()
            }
        }

        private fun setSubscriberAudio(
            viewModel: SessionViewModel,
            subscriberId: String,
            isOn: Boolean
        ) {
            // Follows the last intercom signal even when no subscriber has that id, in which case
            // the lookup below does nothing.
            viewModel.intercomOn.value = isOn
            val subscriber = viewModel.tokboxRepository.getSubscribers()[subscriberId]
            subscriber?.setSubscribeToAudio(isOn)
        }
    }
}
