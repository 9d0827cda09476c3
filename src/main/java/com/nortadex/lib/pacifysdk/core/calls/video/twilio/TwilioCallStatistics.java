/*
 * Turns the latest Twilio track statistics into a per-track packet delivery ratio and renders them
 * as JSON. Each of the four on...Stats callbacks replaces one stored snapshot, so only the most
 * recent report per track counts. toJsonString reads whichever snapshots exist at call time, uses
 * 0 for any that are missing, and builds the entity from them.
 */
package com.nortadex.lib.pacifysdk.core.calls.video.twilio;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.core.calls.video.CallStatistics;
import com.twilio.video.AudioTrackStats;
import com.twilio.video.LocalAudioTrackStats;
import com.twilio.video.LocalVideoTrackStats;
import com.twilio.video.VideoTrackStats;

public final class TwilioCallStatistics implements CallStatistics {

    private LocalVideoTrackStats localVideoStats;
    private VideoTrackStats remoteVideoStats;
    private LocalAudioTrackStats localAudioStats;
    private AudioTrackStats remoteAudioStats;

    /**
     * Package-private, so only code in this package can create an instance and feed it stats.
     */
    TwilioCallStatistics() {}

    public void onLocalVideoStats(LocalVideoTrackStats localVideoStats) {
        this.localVideoStats = localVideoStats;
    }

    public void onRemoteVideoStats(VideoTrackStats remoteVideoStats) {
        this.remoteVideoStats = remoteVideoStats;
    }

    public void onLocalAudioStats(LocalAudioTrackStats localAudioStats) {
        this.localAudioStats = localAudioStats;
    }

    public void onRemoteAudioStats(AudioTrackStats remoteAudioStats) {
        this.remoteAudioStats = remoteAudioStats;
    }

    /**
     * Fraction of sent packets that were not lost, for example 100 sent and 5 lost gives 0.95;
     * zero sent yields 0 rather than dividing by zero.
     */
    private double localAvg(double packetsSent, double packetsLost) {
        return (packetsSent == 0 ? 0 : (packetsSent - packetsLost) / packetsSent);
    }

    /**
     * Received packets over received plus lost, for example 95 received and 5 lost gives 95 / 100
     * = 0.95; zero received yields 0 even when some were lost.
     */
    private double remoteAvg(double packetsReceived, double packetsLost) {
        return (packetsReceived == 0 ? 0 : (packetsReceived / (packetsReceived + packetsLost)));
    }

    private TwilioStatisticsEntity createTwilioStatisticsEntity() {
        double localVideoAverage = 0;
        if (localVideoStats != null) {
            localVideoAverage = localAvg(localVideoStats.packetsSent, localVideoStats.packetsLost);
        }
        double remoteVideoAverage = 0;
        if (remoteVideoStats != null) {
            remoteVideoAverage = remoteAvg(remoteVideoStats.packetsReceived, remoteVideoStats.packetsLost);
        }
        double localAudioAverage = 0;
        if (localAudioStats != null) {
            localAudioAverage = localAvg(localAudioStats.packetsSent, localAudioStats.packetsLost);
        }
        double remoteAudioAverage = 0;
        if (remoteAudioStats != null) {
            remoteAudioAverage = remoteAvg(remoteAudioStats.packetsReceived, remoteAudioStats.packetsLost);
        }
        // Video and audio each carry a local/remote pair of ratios in the same order, local first.
        TwilioStatisticsEntity.TrackStats videoTrackStats = new TwilioStatisticsEntity.TrackStats(
                new TwilioStatisticsEntity.TrackStats.StatsData(localVideoAverage),
                new TwilioStatisticsEntity.TrackStats.StatsData(remoteVideoAverage));
        TwilioStatisticsEntity.TrackStats audioTrackStats = new TwilioStatisticsEntity.TrackStats(
                new TwilioStatisticsEntity.TrackStats.StatsData(localAudioAverage),
                new TwilioStatisticsEntity.TrackStats.StatsData(remoteAudioAverage));
        return new TwilioStatisticsEntity(videoTrackStats, audioTrackStats);
    }

    @Override
    public String toJsonString(Gson gson) {
        // When no snapshot has arrived at all, this returns a fixed text message instead of JSON,
        // so callers may get either form.
        if (isEmptyStatistic()) {
            return "Call Quality(No data).";
        }
        return gson.toJson(createTwilioStatisticsEntity());
    }

    private boolean isEmptyStatistic() {
        return (localVideoStats == null &&
                remoteVideoStats == null &&
                localAudioStats == null &&
                remoteAudioStats == null);
    }
}
