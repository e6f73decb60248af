// Stand-in for the video session service's PublisherKit: a named local stream source with a
// placeholder view (no camera or microphone here).
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class PublisherKit {
    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private final String name;
    private final View view;
    private boolean publishAudio = true;
    Stream stream;
    Session session;
    PublisherListener listener;

    PublisherKit(Context context, String name) {
        this.name = name;
        this.view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    /** The placeholder view ignores styles. */
    public void setStyle(String key, String value) {
    }

    /** Stops publishing and detaches the view. */
    public void destroy() {
        if (session != null) {
            session.unpublish(this);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    String getName() {
        return name;
    }
}
