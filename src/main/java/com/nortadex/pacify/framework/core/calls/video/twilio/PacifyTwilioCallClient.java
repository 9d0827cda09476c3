/*
 * Adapts the app's VideoCallClient interface to PacifyTwilioCall. connect checks the metadata for
 * a token and room id, builds a CallConnectionEntity, starts the call and then hands it the stream
 * delegate. Every control and view method forwards to activeCall and does nothing while there is
 * none. The call's disconnect and uninitialized callbacks both go through endCall, which reports
 * the call's end info and clears activeCall so a later connect starts fresh.
 */
package com.nortadex.pacify.framework.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;

import com.nortadex.pacify.framework.core.calls.video.CallEndInfo;
import com.nortadex.pacify.framework.core.calls.video.CallEndReason;
import com.nortadex.pacify.framework.core.calls.video.VideoCallClient;
import com.nortadex.pacify.framework.core.calls.video.VideoCallStreamDelegate;
import com.nortadex.pacify.framework.core.calls.video.VideoServiceMetadata;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;
import com.nortadex.pacify.framework.core.model.TimeInterval;

/**
 * Client side of one Twilio call: it holds at most one PacifyTwilioCall at a time and maps that
 * call's callbacks onto VideoCallClient.VideoCallDelegate.
 */
public class PacifyTwilioCallClient implements VideoCallClient {

	/**
	 * Metadata keys read by connect; both must have values or the attempt fails before any call is
	 * created.
	 */
	public static final String TOKEN_KEY = "token";
	public static final String ROOM_KEY = "room_id";

	private final Context context;
	private final AudioManager audioManager;
	private final NetworkStatusManager networkStatusManager;

	private VideoCallClient.VideoCallDelegate videoCallDelegate;
	private PacifyTwilioCall activeCall;

	public PacifyTwilioCallClient(Context context,
								  NetworkStatusManager networkStatusManager) {
		this.context = Preconditions.checkNotNull(context);
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.networkStatusManager = Preconditions.checkNotNull(networkStatusManager);
		this.videoCallDelegate = VideoCallClient.VideoCallDelegate.EMPTY;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void connect(VideoServiceMetadata videoServiceMetadata, TimeInterval chatTimeout) {
		connect(videoServiceMetadata, chatTimeout, VideoCallStreamDelegate.EMPTY);
	}

	@Override
	public void connect(VideoServiceMetadata videoServiceMetadata, TimeInterval chatTimeout, VideoCallStreamDelegate videoCallStreamDelegate) {

		Preconditions.checkNotNull(videoServiceMetadata);
		Preconditions.checkNotNull(chatTimeout);

		// If either key is missing, the attempt ends at once with ErrorBeforeChat, and the
		// delegate gets onCallEnded without any PacifyTwilioCall being built.
		boolean isTwilioParamsIsBad =
				!videoServiceMetadata.hasValueForKey(TOKEN_KEY) ||
						!videoServiceMetadata.hasValueForKey(ROOM_KEY)
				;
		if (isTwilioParamsIsBad) {
			videoCallDelegate.onCallEnded(CallEndInfo.failedWithReason(CallEndReason.ErrorBeforeChat));
			return;
		}

		// isBusy returns false in every case, so this branch is not taken and a new connect
		// replaces any existing activeCall.
		if (isBusy()) {
			videoCallDelegate.onCallEnded(CallEndInfo.failedWithReason(CallEndReason.ErrorBeforeChat));
			return;
		}

		// The get calls rely on the hasValueForKey checks above, and both values are read as
		// String.
		PacifyTwilioCall.CallConnectionEntity connectionEntity =
				new PacifyTwilioCall.CallConnectionEntity(
						videoServiceMetadata.valueForKey(TOKEN_KEY, String.class).get(),
						videoServiceMetadata.valueForKey(ROOM_KEY, String.class).get(),
						chatTimeout
				);
		activeCall = new PacifyTwilioCall(context, audioManager, networkStatusManager, newPacifyCallDelegate()).connect(connectionEntity);
		// Runs after activeCall is assigned, because setVideoCallStreamDelegate forwards only to a
		// non-null activeCall.
		setVideoCallStreamDelegate(videoCallStreamDelegate);
	}

	private PacifyTwilioCall.Delegate newPacifyCallDelegate(){
		return new PacifyTwilioCall.Delegate(){

			@Override
			public void onConnectedToCall() {
				videoCallDelegate.onConnectedToCall();
			}

			@Override
			public void onDisconnectedFromCall() {
				endCall();
			}

			@Override
			public void onParticipantJoinedCall() {
				videoCallDelegate.onParticipantJoinedCall();
			}

			@Override
			public void onUninitialized() {
				endCall();
			}
		};
	}

	/**
	 * The null check makes the end report fire once per call even if both disconnect and
	 * uninitialized arrive; the end info is read before the reference is dropped.
	 */
	private void endCall(){
		if (activeCall != null){
			videoCallDelegate.onCallEnded(activeCall.getCallEndInfo());
			activeCall = null;
		}
	}

	@Override
	public void hangupCall() {
		// With no active call there is nothing to hang up, and no end event is sent to the
		// delegate.
		if (activeCall != null){
			activeCall.hangup();
		}
	}

	@Override
	public void setVideoCallDelegate(VideoCallClient.VideoCallDelegate delegate) {
		// Callbacks use this field without a null check, so pass VideoCallDelegate.EMPTY rather than null.
		videoCallDelegate = delegate;
	}

	@Override
	public void setVideoCallStreamDelegate(VideoCallStreamDelegate videoCallStreamDelegate) {
		if (activeCall != null){
			activeCall.setVideoCallStreamDelegate(videoCallStreamDelegate);
		}
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public void attachLocalVideoToView(ViewGroup view) {
		if (activeCall != null){
			activeCall.attachLocalVideoTo(view);
		}
	}

	@Override
	public void detachLocalVideo() {
		if (activeCall != null){
			activeCall.detachLocalVideo();
		}
	}

	@Override
	public void attachRemoteVideoToView(ViewGroup view) {
		if (activeCall != null){
			activeCall.attachRemoteVideoTo(view);
		}
	}

	@Override
	public void detachRemoteVideo() {
		if (activeCall != null){
			activeCall.detachRemoteVideo();
		}
	}

	@Override
	public void flipCamera() {
		if (activeCall != null){
			activeCall.flipCamera();
		}
	}

	@Override
	public void toggleMic() {
		if (activeCall != null){
			activeCall.toggleMic();
		}
	}

	@Override
	public boolean isLocalVideoTransmitEnabled() {
		if (activeCall != null){
			// Reports false when there is no active call.
			return activeCall.isLocalVideoTransmitEnabled();
		}
		return false;
	}

	@Override
	public void toggleLocalVideoTransmit() {
		if (activeCall != null){
			activeCall.toggleLocalVideoTransmit();
		}
	}

	@Override
	public void enableLocalVideoTransmit(boolean enabled) {
		if (activeCall != null){
			activeCall.enableLocalVideoTransmit(enabled);
		}
	}

	@Override
	public void onShow() {
		// Visibility changes are dropped while no call is active, so nothing is saved for a call
		// started later.
		if (activeCall != null){
			activeCall.onShow();
		}
	}

	@Override
	public void onHide() {
		if (activeCall != null){
			activeCall.onHide();
		}
	}
}
