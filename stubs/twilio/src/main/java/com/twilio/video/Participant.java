// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import java.util.List;

/**
 * Another connection to a room, seen through the tracks it published.
 */
public final class Participant {

    private final List<LocalAudioTrack> audioTracks;
    private final List<LocalVideoTrack> videoTracks;

    Participant(List<LocalAudioTrack> audioTracks, List<LocalVideoTrack> videoTracks) {
        this.audioTracks = audioTracks;
        this.videoTracks = videoTracks;
    }

    /**
     * The listener then hears of each published track as added.
     */
    public void setListener(Listener listener) {
        Room.post(() -> {
            for (AudioTrack track : audioTracks) {
                listener.onAudioTrackAdded(this, track);
            }
            for (VideoTrack track : videoTracks) {
                listener.onVideoTrackAdded(this, track);
            }
        });
    }

    /**
     * Each published track adds one entry with packet counts fixed at zero in this stub, unlike
     * the Twilio SDK, which reports measured counts.
     */
    void addLocalStats(StatsReport report) {
        for (LocalAudioTrack track : audioTracks) {
            report.localAudioTrackStats.add(new LocalAudioTrackStats(0, 0));
        }
        for (LocalVideoTrack track : videoTracks) {
            report.localVideoTrackStats.add(new LocalVideoTrackStats(0, 0));
        }
    }

    /**
     * As in addLocalStats, every received-track entry carries zero packets, not measured values.
     */
    void addRemoteStats(StatsReport report) {
        for (LocalAudioTrack track : audioTracks) {
            report.audioTrackStats.add(new AudioTrackStats(0, 0));
        }
        for (LocalVideoTrack track : videoTracks) {
            report.videoTrackStats.add(new VideoTrackStats(0, 0));
        }
    }

    public interface Listener {
        void onAudioTrackAdded(Participant participant, AudioTrack audioTrack);

        void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack);

        void onVideoTrackAdded(Participant participant, VideoTrack videoTrack);

        void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack);

        void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack);

        void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack);

        void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack);

        void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack);
    }
}
