// Stand-in for the video session service's OpentokError: a failure reported to a listener.
package com.opentok.android;

public class OpentokError {
    private final Exception exception;

    OpentokError(String message) {
        this.exception = new Exception(message);
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "OpentokError(" + exception.getMessage() + ")";
    }
}
