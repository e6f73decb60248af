// Stand-in for the video session service's Stream: what a publisher sends into a session.
package com.opentok.android;

/**
 * Keeps only id, name and connection, unlike the SDK's richer Stream.
 */
public class Stream {
    private final String streamId;
    private final String name;
    private final Connection connection;

    Stream(String streamId, String name, Connection connection) {
        this.streamId = streamId;
        this.name = name;
        this.connection = connection;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return "Stream(" + streamId + ", " + name + ")";
    }
}
