/*
 * Shows an ongoing video call by binding a VideoCallClient's local and remote video streams to two
 * containers of the screen's view. The screen is the client's stream delegate: it is registered at
 * construction and on each show, then replaced with the EMPTY delegates on hide. Stream start and
 * stop callbacks attach or detach a stream only while that registration holds. Call-control and
 * video-toggle actions go straight to the client, and the toggle also pushes the new state back to
 * the view.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;
import android.view.ViewGroup;

import com.nortadex.lib.pacifysdk.core.calls.video.VideoCallClient;
import com.nortadex.lib.pacifysdk.core.calls.video.VideoCallStreamDelegate;
import com.nortadex.lib.pacifysdk.core.func.Preconditions;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;
import com.nortadex.lib.pacifysdk.sdk.ui.widget.CallControlsView;

public final class VideoConferenceScreen extends BaseScreen<VideoConferenceScreenView> implements VideoCallStreamDelegate {
    /**
     * Contract for the screen's view: the two containers that receive the rendered streams, and a
     * hook that shows whether the local video is being sent.
     */
    public interface ViewInterface {
        ViewGroup getLocalVideoContainerView();

        ViewGroup getRemoteVideoContainerView();

        void updateLocalVideoTransmitStatus(boolean isLocalVideoTransmitEnabled);
    }

    private final VideoCallClient videoCallClient;

    public VideoConferenceScreen(VideoCallClient videoCallClient) {
        this.videoCallClient = Preconditions.checkNotNull(videoCallClient);
        // Registered here and again in onShow, because onHide swaps in the EMPTY stream delegate
        // and a shown screen needs the callbacks back.
        this.videoCallClient.setVideoCallStreamDelegate(this);
    }

    @Override
    protected VideoConferenceScreenView createView(Context context) {
        return new VideoConferenceScreenView(context);
    }

    @Override
    protected void applyStyles(PacifyAppearance pacifyAppearance) {

    }

    @Override
    protected void onShow(Context context) {
        // Both streams are attached on every show to the containers of the current view, and
        // stream callbacks come here again.
        videoCallClient.setVideoCallStreamDelegate(this);
        videoCallClient.attachLocalVideoToView(getView().getLocalVideoContainerView());
        videoCallClient.attachRemoteVideoToView(getView().getRemoteVideoContainerView());
    }

    @Override
    protected void onHide(Context context) {
        // Sets the client's call delegate to the no-op EMPTY when the screen hides. Stream
        // callbacks stop too, since a hidden screen has no view to attach to.
        videoCallClient.setVideoCallDelegate(VideoCallClient.Delegate.EMPTY);
        videoCallClient.setVideoCallStreamDelegate(VideoCallStreamDelegate.EMPTY);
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
    public void onMicMuted(boolean isMicMuted) {

    }

    public void hangupCall() {
        videoCallClient.hangupCall();
    }

    public void handleCallControlClick(CallControlsView.CallControl callControl) {
        // Controls other than these three have no effect, as there is no default branch.
        switch (callControl) {
            case CAMERA:
                videoCallClient.flipCamera();
                break;
            case MICRO:
                videoCallClient.toggleMic();
                break;
            case HANGUP:
                hangupCall();
                break;
        }
    }

    public void toggleLocalVideoTransmit() {
        // The new state is the inverse of what the client reports now: if transmit is on, the
        // client is set to off and the view is told false, so the view follows the client rather
        // than its own state.
        boolean isTransmitEnabled = videoCallClient.isLocalVideoTransmitEnabled();
        videoCallClient.enableLocalVideoTransmit(!isTransmitEnabled);
        getView().updateLocalVideoTransmitStatus(!isTransmitEnabled);
    }
}
