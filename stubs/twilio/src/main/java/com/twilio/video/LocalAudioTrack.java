// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import android.content.Context;

/**
 * The microphone's track; it stays usable after release, which only marks it off.
 */
public final class LocalAudioTrack extends AudioTrack {

    private LocalAudioTrack(boolean enabled) {
        super(enabled);
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    public void enable(boolean enabled) {
        setEnabled(enabled);
    }

    public void release() {
        setEnabled(false);
    }
}
