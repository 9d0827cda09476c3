// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

/**
 * An audio track: an on/off switch.
 */
public class AudioTrack {

    private boolean enabled;

    AudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
