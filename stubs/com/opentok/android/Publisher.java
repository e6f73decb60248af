// Stand-in for the video session service's Publisher: PublisherKit with a builder and a camera
// switch that only recolours the placeholder view.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;

public class Publisher extends PublisherKit {
    private boolean frontCamera = true;

    Publisher(Context context, String name) {
        super(context, name);
    }

    public void cycleCamera() {
        frontCamera = !frontCamera;
        getView().setBackgroundColor(frontCamera ? Color.DKGRAY : Color.GRAY);
    }

    public static class Builder {
        private final Context context;
        private String name = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Publisher build() {
            return new Publisher(context, name);
        }
    }
}
