// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/**
 * A video track: an on/off switch and the views it is drawn into.
 */
public class VideoTrack {

    private final List<VideoView> renderers = new ArrayList<>();
    private boolean enabled;

    VideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addRenderer(VideoView renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoView renderer) {
        renderers.remove(renderer);
    }
}
