/*
 * Builds averaged local and remote statistics for a video track and an audio track as nested
 * objects for Gson to serialize. Values enter only through constructors: wrap each average in
 * StatsData, pair local and remote in TrackStats, then pass both tracks to this entity.
 */
package com.nortadex.pacify.framework.core.calls.video.twilio;

import com.google.gson.annotations.SerializedName;

/**
 * Gson output shape: {"video":{"local":{"avg":n},"remote":{"avg":n}},"audio":{same}}. The
 * SerializedName values are the output keys, so renaming them changes the produced JSON.
 */
final class TwilioStatisticsEntity {

    @SerializedName("video")
    private TrackStats videoTrackStats;

    @SerializedName("audio")
    private TrackStats audioTrackStats;

    static class TrackStats {

        @SerializedName("local")
        private StatsData localStats;

        @SerializedName("remote")
        private StatsData remoteStats;

        static class StatsData {
            @SerializedName("avg")
            private double average;

            public StatsData(double average) {
                this.average = average;
            }
        }

        public TrackStats(StatsData localStats, StatsData remoteStats) {
            this.localStats = localStats;
            this.remoteStats = remoteStats;
        }
    }

    /**
     * Under Gson's default settings, which skip null fields, a null track is left out of the
     * output.
     */
    TwilioStatisticsEntity(TrackStats videoTrackStats, TrackStats audioTrackStats) {
        this.videoTrackStats = videoTrackStats;
        this.audioTrackStats = audioTrackStats;
    }
}
