// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/**
 * Track statistics of one room connection at one moment.
 */
public final class StatsReport {

    final List<LocalAudioTrackStats> localAudioTrackStats = new ArrayList<>();
    final List<LocalVideoTrackStats> localVideoTrackStats = new ArrayList<>();
    final List<AudioTrackStats> audioTrackStats = new ArrayList<>();
    final List<VideoTrackStats> videoTrackStats = new ArrayList<>();

    public List<LocalAudioTrackStats> getLocalAudioTrackStats() {
        return localAudioTrackStats;
    }

    public List<LocalVideoTrackStats> getLocalVideoTrackStats() {
        return localVideoTrackStats;
    }

    public List<AudioTrackStats> getAudioTrackStats() {
        return audioTrackStats;
    }

    public List<VideoTrackStats> getVideoTrackStats() {
        return videoTrackStats;
    }
}
