// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import java.util.UUID;

/**
 * An audio track: an id and an on/off switch.
 */
public class AudioTrack {

    private final String trackId = UUID.randomUUID().toString();
    private boolean enabled;

    AudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTrackId() {
        return trackId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
