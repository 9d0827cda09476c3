// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import java.util.Collections;
import java.util.List;

/**
 * The room to join and the local tracks to publish there.
 */
public final class ConnectOptions {

    final String roomName;
    final List<LocalAudioTrack> audioTracks;
    final List<LocalVideoTrack> videoTracks;

    private ConnectOptions(Builder builder) {
        roomName = builder.roomName;
        audioTracks = builder.audioTracks;
        videoTracks = builder.videoTracks;
    }

    public static final class Builder {
        private String roomName;
        private List<LocalAudioTrack> audioTracks = Collections.emptyList();
        private List<LocalVideoTrack> videoTracks = Collections.emptyList();

        public Builder(String accessToken) {
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            this.audioTracks = audioTracks;
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            this.videoTracks = videoTracks;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
