// Stand-in for the video session service's Session: an in-process session server. Clients of the
// same session id share one room in a process-wide registry; every callback is posted later on the
// main looper. A test plays the studio as another Session of the same id.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Clients of one session id find each other only through the static room map, so connecting,
 * publishing, subscribing, signalling and leaving all act on sessions in the same process under
 * one lock, where the SDK's Session reaches the service over the network. Callbacks queued for a
 * client are run only if it still holds the connection it had when they were queued.
 */
public class Session {
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public static class SessionOptions {
        public boolean useTextureViews() {
            return false;
        }
    }

    public static class Builder {
        private final Context context;
        private final String sessionId;

        /**
         * The apiKey is ignored here, while the SDK's builder uses it to reach the service's
         * project.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.sessionId = sessionId;
        }

        /** The placeholder views need no options. */
        public Builder sessionOptions(SessionOptions options) {
            return this;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    /** Connected clients by session id; all state below is guarded by this map. */
    private static final Map<String, List<Session>> ROOMS = new HashMap<>();

    private final String sessionId;
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private ConnectionListener connectionListener;
    private Connection connection;
    private final List<PublisherKit> published = new ArrayList<>();
    private final List<SubscriberKit> subscribed = new ArrayList<>();

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** This client's connection while connected, else null. */
    public Connection getConnection() {
        synchronized (ROOMS) {
            return connection;
        }
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void connect(String token) {
        synchronized (ROOMS) {
            // Any non-empty token is accepted here, whereas the SDK has the service check the
            // token and reports an error when it is not valid.
            if (token == null || token.isEmpty()) {
                error("No token");
                return;
            }
            if (connection != null) {
                error("Already connected");
                return;
            }
            connection = new Connection(UUID.randomUUID().toString());
            final Connection mine = connection;
            List<Session> room = ROOMS.get(sessionId);
            if (room == null) {
                room = new ArrayList<>();
                ROOMS.put(sessionId, room);
            }
            deliver(this, () -> { if (sessionListener != null) sessionListener.onConnected(this); });
            for (Session peer : room) {
                final Connection theirs = peer.connection;
                deliver(this, () -> { if (connectionListener != null) connectionListener.onConnectionCreated(this, theirs); });
                deliver(peer, () -> { if (peer.connectionListener != null) peer.connectionListener.onConnectionCreated(peer, mine); });
            }
            for (Session peer : room) {
                for (PublisherKit publisher : peer.published) {
                    final Stream stream = publisher.stream;
                    deliver(this, () -> { if (sessionListener != null) sessionListener.onStreamReceived(this, stream); });
                }
            }
            room.add(this);
        }
    }

    public void publish(PublisherKit publisher) {
        synchronized (ROOMS) {
            if (connection == null) {
                error("Not connected");
                return;
            }
            if (publisher == null) {
                error("Nothing to publish");
                return;
            }
            if (publisher.stream != null) { // the publisher's own failure goes to its listener
                final OpentokError error = new OpentokError("Already publishing");
                post(() -> { if (publisher.listener != null) publisher.listener.onError(publisher, error); });
                return;
            }
            final Stream stream = new Stream(UUID.randomUUID().toString(), publisher.getName(), connection);
            publisher.stream = stream;
            publisher.session = this;
            published.add(publisher);
            for (Session peer : peers()) {
                deliver(peer, () -> { if (peer.sessionListener != null) peer.sessionListener.onStreamReceived(peer, stream); });
            }
        }
    }

    /** Does nothing for a publisher that does not publish here. */
    public void unpublish(PublisherKit publisher) {
        synchronized (ROOMS) {
            if (publisher == null || !published.remove(publisher)) {
                return;
            }
            dropStream(publisher);
        }
    }

    public void subscribe(SubscriberKit subscriber) {
        synchronized (ROOMS) {
            if (connection == null) {
                error("Not connected");
                return;
            }
            if (!isLive(subscriber.getStream())) {
                error("Stream not found: " + subscriber.getStream());
                return;
            }
            subscriber.session = this;
            subscribed.add(subscriber);
        }
    }

    public void unsubscribe(SubscriberKit subscriber) {
        synchronized (ROOMS) {
            if (subscribed.remove(subscriber)) {
                subscriber.session = null;
            }
        }
    }

    /** Reaches every client of the session, this one included. */
    public void sendSignal(String type, String data) {
        synchronized (ROOMS) {
            if (connection == null) {
                error("Not connected");
                return;
            }
            for (Session target : ROOMS.get(sessionId)) {
                signal(target, type, data);
            }
        }
    }

    /** Reaches only the client of the given connection. */
    public void sendSignal(String type, String data, Connection to) {
        synchronized (ROOMS) {
            if (connection == null) {
                error("Not connected");
                return;
            }
            for (Session target : ROOMS.get(sessionId)) {
                if (target.connection.getConnectionId().equals(to.getConnectionId())) {
                    signal(target, type, data);
                    return;
                }
            }
            error("Connection not found: " + to);
        }
    }

    public void disconnect() {
        synchronized (ROOMS) {
            if (connection == null) {
                return;
            }
            final Connection mine = connection;
            for (PublisherKit publisher : new ArrayList<>(published)) {
                unpublish(publisher);
            }
            for (SubscriberKit subscriber : new ArrayList<>(subscribed)) {
                unsubscribe(subscriber);
            }
            List<Session> room = ROOMS.get(sessionId);
            room.remove(this);
            if (room.isEmpty()) {
                ROOMS.remove(sessionId);
            }
            connection = null;
            for (Session peer : room) {
                deliver(peer, () -> { if (peer.connectionListener != null) peer.connectionListener.onConnectionDestroyed(peer, mine); });
            }
            post(() -> { if (sessionListener != null) sessionListener.onDisconnected(this); });
        }
    }

    /** No media flows in this stand-in, so pausing and resuming change nothing. */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Stand-in only: forgets every session of every id without callbacks, and drops callbacks still
     * pending for them. Static state outlives a Robolectric test, so tests call this between them.
     */
    public static void resetRegistry() {
        synchronized (ROOMS) {
            for (List<Session> room : ROOMS.values()) {
                for (Session session : room) {
                    session.connection = null;
                    session.published.clear();
                    session.subscribed.clear();
                }
            }
            ROOMS.clear();
        }
    }

    private List<Session> peers() {
        List<Session> peers = new ArrayList<>(ROOMS.get(sessionId));
        peers.remove(this);
        return peers;
    }

    private boolean isLive(Stream stream) {
        for (Session peer : peers()) {
            for (PublisherKit publisher : peer.published) {
                if (publisher.stream == stream) {
                    return true;
                }
            }
        }
        return false;
    }

    private void dropStream(PublisherKit publisher) {
        final Stream stream = publisher.stream;
        publisher.stream = null;
        publisher.session = null;
        for (Session peer : peers()) {
            for (SubscriberKit subscriber : new ArrayList<>(peer.subscribed)) {
                if (subscriber.getStream() == stream) {
                    peer.unsubscribe(subscriber);
                }
            }
            deliver(peer, () -> { if (peer.sessionListener != null) peer.sessionListener.onStreamDropped(peer, stream); });
        }
    }

    private void signal(Session target, String type, String data) {
        final Connection from = connection;
        deliver(target, () -> {
            if (target.signalListener != null) target.signalListener.onSignalReceived(target, type, data, from);
        });
    }

    private void error(String message) {
        final OpentokError error = new OpentokError(message);
        post(() -> { if (sessionListener != null) sessionListener.onError(this, error); });
    }

    /** Posts a callback that is dropped if the target has left (or left and rejoined) meanwhile. */
    private static void deliver(Session target, Runnable callback) {
        final Connection current = target.connection;
        post(() -> {
            synchronized (ROOMS) {
                if (target.connection != current) {
                    return;
                }
            }
            callback.run();
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
