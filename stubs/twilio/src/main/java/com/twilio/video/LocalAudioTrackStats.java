// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

public final class LocalAudioTrackStats {

    public final int packetsSent;
    public final int packetsLost;

    LocalAudioTrackStats(int packetsSent, int packetsLost) {
        this.packetsSent = packetsSent;
        this.packetsLost = packetsLost;
    }
}
