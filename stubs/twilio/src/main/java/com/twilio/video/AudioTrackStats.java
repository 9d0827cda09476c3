// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

public final class AudioTrackStats {

    public final String trackId;
    public final int packetsReceived;
    public final int packetsLost;

    AudioTrackStats(String trackId, int packetsReceived, int packetsLost) {
        this.trackId = trackId;
        this.packetsReceived = packetsReceived;
        this.packetsLost = packetsLost;
    }
}
