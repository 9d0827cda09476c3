/*
 * Wraps one StatsReport as CallStatistics and serialises a summary through Gson. For each of local
 * video, remote video, local audio and remote audio, it takes the first entry of the report's list
 * and turns its packet counts into a delivery ratio. The four ratios are packed into a
 * TwilioStatisticsEntity holding video and audio TrackStats, each with local and remote StatsData.
 * When all four lookups return null, toJsonString returns a fixed text instead of JSON.
 */
package com.nortadex.pacify.framework.core.calls.video.twilio;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.nortadex.pacify.framework.core.calls.video.CallStatistics;
import com.twilio.video.AudioTrackStats;
import com.twilio.video.LocalAudioTrackStats;
import com.twilio.video.LocalVideoTrackStats;
import com.twilio.video.StatsReport;
import com.twilio.video.VideoTrackStats;

public final class TwilioCallStatistics implements CallStatistics {

    /**
     * May be null; every getter then returns null, and the statistics count as empty.
     */
    private StatsReport statsReport;

    TwilioCallStatistics(StatsReport statsReport) {
        this.statsReport = statsReport;
    }

    @Override
    public String toJsonString(Gson gson) {
        // The fallback text is not JSON, so consumers get either a JSON object or this plain
        // sentence.
        if (isEmptyStatistic()) {
            return "Call Quality(No data).";
        } else {
            return gson.toJson(createTwilioStatisticsEntity());
        }
    }

    /**
     * Only the first entry of each stats list is used; the other getters follow the same pattern.
     * An empty list gives null, just like a null report.
     */
    @Nullable
    LocalVideoTrackStats getLocalVideoStats() {
        LocalVideoTrackStats localVideoStats = null;
        if (statsReport != null && !statsReport.getLocalVideoTrackStats().isEmpty()) {
            localVideoStats = statsReport.getLocalVideoTrackStats().get(0);
        }

        return localVideoStats;
    }

    @Nullable
    VideoTrackStats getRemoteVideoStats() {
        VideoTrackStats remoteVideoStats = null;
        if (statsReport != null && !statsReport.getVideoTrackStats().isEmpty()) {
            remoteVideoStats = statsReport.getVideoTrackStats().get(0);
        }

        return remoteVideoStats;
    }

    @Nullable
    LocalAudioTrackStats getLocalAudioStats() {
        LocalAudioTrackStats localAudioStats = null;
        if (statsReport != null && !statsReport.getLocalAudioTrackStats().isEmpty()) {
            localAudioStats = statsReport.getLocalAudioTrackStats().get(0);
        }

        return localAudioStats;
    }

    @Nullable
    AudioTrackStats getRemoteAudioStats() {
        AudioTrackStats remoteAudioStats = null;
        if (statsReport != null && !statsReport.getAudioTrackStats().isEmpty()) {
            remoteAudioStats = statsReport.getAudioTrackStats().get(0);
        }

        return remoteAudioStats;
    }

    TwilioStatisticsEntity createTwilioStatisticsEntity() {

        final LocalVideoTrackStats localVideoStats = getLocalVideoStats();
        final VideoTrackStats remoteVideoStats = getRemoteVideoStats();
        final LocalAudioTrackStats localAudioStats = getLocalAudioStats();
        final AudioTrackStats remoteAudioStats = getRemoteAudioStats();

        // Missing stats leave a ratio at 0.0, the same value a track with zero packets gets, so
        // 0.0 in the output covers both cases.
        double localVideoRatio = 0.0d;
        if (localVideoStats != null) {
            localVideoRatio = localAvg(localVideoStats.packetsSent, localVideoStats.packetsLost);
        }
        double remoteVideoRatio = 0.d;
        if (remoteVideoStats != null) {
            remoteVideoRatio = remoteAvg(remoteVideoStats.packetsReceived, remoteVideoStats.packetsLost);
        }

        double localAudioRatio = 0.0d;
        if (localAudioStats != null) {
            localAudioRatio = localAvg(localAudioStats.packetsSent, localAudioStats.packetsLost);
        }

        double remoteAudioRatio = 0.0d;
        if (remoteAudioStats != null) {
            remoteAudioRatio = remoteAvg(remoteAudioStats.packetsReceived, remoteAudioStats.packetsLost);
        }

        final TwilioStatisticsEntity.TrackStats videoStats =
                new TwilioStatisticsEntity.TrackStats(
                        new TwilioStatisticsEntity.TrackStats.StatsData(localVideoRatio),
                        new TwilioStatisticsEntity.TrackStats.StatsData(remoteVideoRatio)
                );

        final TwilioStatisticsEntity.TrackStats audioStats =
                new TwilioStatisticsEntity.TrackStats(
                        new TwilioStatisticsEntity.TrackStats.StatsData(localAudioRatio),
                        new TwilioStatisticsEntity.TrackStats.StatsData(remoteAudioRatio)
                );

        return new TwilioStatisticsEntity(videoStats, audioStats);
    }

    /**
     * Calls all four getters again, separately from createTwilioStatisticsEntity.
     */
    boolean isEmptyStatistic() {
        return getLocalVideoStats() == null && getRemoteVideoStats() == null &&
                getLocalAudioStats() == null && getRemoteAudioStats() == null;
    }

    // Share of sent packets that were not lost
    private double localAvg(double sent, double lost) {
        // Example: sent 200 and lost 10 gives (200 - 10) / 200 = 0.95. Zero sent returns 0.0
        // rather than dividing by zero.
        return sent == 0.0d ? 0.0d : ((sent - lost) / sent);
    }

    // Share of expected packets that were received
    private double remoteAvg(double received, double lost) {
        // Example: received 190 and lost 10 gives 190 / 200 = 0.95. Zero received returns 0.0 even
        // when packets were lost.
        return received == 0.0d ? 0.0d : (received / (received + lost));
    }
}
