package com.nortadex.pacify.framework.core.calls.video;

import android.view.ViewGroup;

import com.nortadex.pacify.framework.core.model.TimeInterval;

/**
 * Clients of this interface are responsible for making video calls
 * to other peers, making a video call conversation,
 * receiving callbacks of errors during the call,
 * disconnecting from call when another peer leaves the conversation,
 * disconnecting from the call when a call error has happened (canceled call, no participants,
 * time-out and other)
 */
public interface VideoCallClient extends ScreenLifecycleAware {

    /**
     * Releases the client.
     */
    void destroy();

    /**
     * VideoCallDelegate.EMPTY can be passed where no listener is wanted.
     */
    void setVideoCallDelegate(VideoCallDelegate delegate);
    void setVideoCallStreamDelegate(VideoCallStreamDelegate delegate);

    boolean isBusy();

    void connect(
            VideoServiceMetadata metadata,
            TimeInterval timeout
    );

    /**
     * Same as the two-argument form, but also takes the stream delegate for this connection.
     */
    void connect(
            VideoServiceMetadata metadata,
            TimeInterval timeout,
            VideoCallStreamDelegate delegate
    );

    /**
     * Completion is reported through VideoCallDelegate.onCallEnded with a CallEndInfo.
     */
    void hangupCall();

    void attachLocalVideoToView(ViewGroup container);

    void detachLocalVideo();

    void attachRemoteVideoToView(ViewGroup container);

    void detachRemoteVideo();

    void flipCamera();

    void toggleMic();

    boolean isLocalVideoTransmitEnabled();

    void toggleLocalVideoTransmit();

    void enableLocalVideoTransmit(boolean enable);

    interface VideoCallDelegate {

        /**
         * No-op delegate usable in place of null.
         */
        VideoCallDelegate EMPTY = new VideoCallDelegate() {
            @Override
            public void onConnectedToCall() {

            }

            @Override
            public void onParticipantJoinedCall() {
            }

            @Override
            public void onCallEnded(CallEndInfo callEndInfo) {
            }
        };

        void onConnectedToCall();

        void onParticipantJoinedCall();

        void onCallEnded(CallEndInfo callEndInfo);
    }
}
