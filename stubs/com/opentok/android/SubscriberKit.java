// Stand-in for the video session service's SubscriberKit: receives one remote stream; its
// placeholder view shows the stream's colour while video is on, black while off.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class SubscriberKit {
    private static final int[] COLOURS = {Color.BLUE, Color.MAGENTA, Color.CYAN, Color.GREEN, Color.RED};
    private final Stream stream;
    private final View view;
    private final int colour;
    private boolean subscribeToAudio = true;
    private boolean subscribeToVideo = true;
    Session session;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        this.view = new View(context);
        // The view is a plain View tinted by the stream id's hash, where the SDK's subscriber
        // draws the decoded remote video; turning video off here only paints it black.
        this.colour = COLOURS[(stream.getStreamId().hashCode() & 0x7fffffff) % COLOURS.length];
        view.setBackgroundColor(colour);
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    public void setSubscribeToVideo(boolean subscribeToVideo) {
        this.subscribeToVideo = subscribeToVideo;
        view.setBackgroundColor(subscribeToVideo ? colour : Color.BLACK);
    }

    /** The placeholder view ignores styles. */
    public void setStyle(String key, String value) {
    }

    /** Stops subscribing and detaches the view. */
    public void destroy() {
        if (session != null) {
            session.unsubscribe(this);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
