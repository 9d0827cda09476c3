/*
 * Listener for media changes in a call: local and remote video starting or stopping, a camera flip
 * and a mic change. A VideoCallClient takes one through setVideoCallStreamDelegate or the
 * three-argument connect.
 */
package com.nortadex.pacify.framework.core.calls.video;

public interface VideoCallStreamDelegate {

    /**
     * No-op delegate usable in place of null.
     */
    VideoCallStreamDelegate EMPTY = new VideoCallStreamDelegate() {
        @Override
        public void onLocalVideoStarted() {

        }

        @Override
        public void onLocalVideoStopped() {

        }

        @Override
        public void onRemoteVideoStarted() {

        }

        @Override
        public void onRemoteVideoStopped() {

        }

        @Override
        public void onCameraFlipped() {

        }

        @Override
        public void onMicMuted(boolean muted) {

        }
    };

    void onLocalVideoStarted();
    void onLocalVideoStopped();

    void onRemoteVideoStarted();
    void onRemoteVideoStopped();

    /**
     * Takes no argument, so which camera is now active is not reported.
     */
    void onCameraFlipped();
    /**
     * muted is the microphone state after the change.
     */
    void onMicMuted(boolean muted);
}
