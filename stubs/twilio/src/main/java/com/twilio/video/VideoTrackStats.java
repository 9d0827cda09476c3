// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

public final class VideoTrackStats {

    public final int packetsReceived;
    public final int packetsLost;

    VideoTrackStats(int packetsReceived, int packetsLost) {
        this.packetsReceived = packetsReceived;
        this.packetsLost = packetsLost;
    }
}
