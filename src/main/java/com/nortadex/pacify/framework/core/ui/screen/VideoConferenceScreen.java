package com.nortadex.pacify.framework.core.ui.screen;

import android.content.Context;

import com.nortadex.pacify.framework.core.calls.video.VideoCallClient;
import com.nortadex.pacify.framework.core.calls.video.VideoCallStreamDelegate;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.ui.widget.CallControlsView;

/**
 * Connects a VideoCallClient to its view. It registers itself as the client's stream delegate on
 * construction and on each show, and unregisters on hide.
 */
public final class VideoConferenceScreen extends BaseScreen<VideoConferenceScreenView>
        implements VideoCallStreamDelegate {
    private final VideoCallClient videoCallClient;

    public VideoConferenceScreen(VideoCallClient videoCallClient) {
        // The client is required; it then holds this screen as its stream delegate.
        this.videoCallClient = Preconditions.checkNotNull(videoCallClient);
        this.videoCallClient.setVideoCallStreamDelegate(this);
    }

    @Override
    protected VideoConferenceScreenView createView(Context context) {
        return new VideoConferenceScreenView(context);
    }

    @Override
    protected void applyStyles(PacifyAppearance appearance) {

    }

    @Override
    protected void onShow(Context context) {
        // Attaches both streams on show; the start callbacks below attach them again when a stream
        // begins later, so the screen is the stream delegate again while shown.
        videoCallClient.setVideoCallStreamDelegate(this);
        videoCallClient.attachLocalVideoToView(getView().getLocalVideoContainerView());
        videoCallClient.attachRemoteVideoToView(getView().getRemoteVideoContainerView());
        videoCallClient.onShow();
    }

    @Override
    protected void onHide(Context context) {
        videoCallClient.onHide();
        // Both delegates are reset to EMPTY: a hidden screen has no view for stream callbacks.
        videoCallClient.setVideoCallDelegate(VideoCallClient.VideoCallDelegate.EMPTY);
        videoCallClient.setVideoCallStreamDelegate(VideoCallStreamDelegate.EMPTY);
    }

    /**
     * Always consumes back, so the back key never leaves this screen.
     */
    public boolean handleBack() {
        return true;
    }

    @Override
    public void onLocalVideoStarted() {
        videoCallClient.attachLocalVideoToView(getView().getLocalVideoContainerView());

    }

    @Override
    public void onLocalVideoStopped() {
        videoCallClient.detachLocalVideo();

    }

    @Override
    public void onRemoteVideoStarted() {
        videoCallClient.attachRemoteVideoToView(getView().getRemoteVideoContainerView());

    }

    @Override
    public void onRemoteVideoStopped() {
        videoCallClient.detachRemoteVideo();

    }

    @Override
    public void onCameraFlipped() {

    }

    @Override
    public void onMicMuted(boolean isMuted) {

    }

    private void hangupCall() {
        videoCallClient.hangupCall();
    }

    void handleCallControlClick(CallControlsView.CallControl control) {
        // There is no default branch, so any other control is ignored.
        switch (control) {
            case HANGUP:
                hangupCall();
                break;

            case CAMERA:
                videoCallClient.flipCamera();
                break;

            case MICRO:
                videoCallClient.toggleMic();
                break;
        }
    }

    /**
     * Reads the current state once and applies its inverse to both client and view. For example,
     * enabled becomes disabled and the view receives false.
     */
    void toggleLocalVideoTransmit() {
        final boolean isTransmitEnabled = videoCallClient.isLocalVideoTransmitEnabled();
        videoCallClient.enableLocalVideoTransmit(!isTransmitEnabled);
        getView().updateLocalVideoTransmitStatus(!isTransmitEnabled);
    }

}
