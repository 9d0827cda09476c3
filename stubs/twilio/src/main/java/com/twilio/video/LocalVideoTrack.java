// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import android.content.Context;

/**
 * The camera's track; release only marks it off.
 */
public final class LocalVideoTrack extends VideoTrack {

    private LocalVideoTrack(boolean enabled) {
        super(enabled);
    }

    public static LocalVideoTrack create(Context context, boolean enabled, CameraCapturer capturer) {
        return new LocalVideoTrack(enabled);
    }

    public void enable(boolean enabled) {
        setEnabled(enabled);
    }

    public void release() {
        setEnabled(false);
    }
}
