/*
 * Runs one Twilio Video room session on Android. connect joins the room by token and room name,
 * and the room listener then drives the rest: it starts a repeating stats poll, puts a media
 * listener on a remote participant, and creates the local audio and front-camera video tracks.
 * Remote tracks arrive through that media listener and are kept in single fields, which the attach
 * and detach methods render into view groups the caller supplies. Events go out through two
 * delegates that default to no-op EMPTY objects. onHide and onShow save, silence and later restore
 * the local camera and mic. disconnect runs once, detaching views before it stops the timer,
 * leaves the room and releases local media.
 */
package com.nortadex.lib.pacifysdk.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortadex.lib.pacifysdk.core.calls.video.ScreenLifecycleAware;
import com.nortadex.lib.pacifysdk.core.calls.video.VideoCallStreamDelegate;
import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.twilio.video.AudioTrack;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalMedia;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.LogLevel;
import com.twilio.video.Media;
import com.twilio.video.Participant;
import com.twilio.video.Room;
import com.twilio.video.StatsListener;
import com.twilio.video.StatsReport;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import java.util.List;

import org.apache.commons.collections4.IterableUtils;

public abstract class TwilioCall implements ScreenLifecycleAware {

	private final Context context;
	private final AudioManager audioManager;
	private TwilioCallDelegate callDelegate;
	private VideoCallStreamDelegate videoCallStreamDelegate;

	private Room room;
	private CameraCapturer camera;
	private LocalMedia localMedia;
	private LocalVideoTrack localVideoTrack;
	private LocalAudioTrack localAudioTrack;
	private VideoTrack remoteVideoTrack;
	private AudioTrack remoteAudioTrack;
	private VideoView remoteVideoRenderer;
	private VideoView localVideoRenderer;
	private ViewGroup localVideoView;
	private ViewGroup remoteVideoView;

	private String roomId;


	/**
	 * Saved by onHide and applied by onShow. They start as video on (set in the constructor) and
	 * mic unmuted, so an onShow before any onHide turns video on and unmutes.
	 */
	private boolean wasLocalTrackEnabledBeforeBackground;
	private boolean wasMicMutedBeforeBackground;
	/**
	 * Set by onHide and cleared by onShow; read by onParticipantConnected, which turns local video
	 * off for participants that join while the app is hidden.
	 */
	private boolean isAppWentToBackground;
	/**
	 * Holds the audio mode saved when focus is taken, and is written back when focus is released;
	 * it stays MODE_INVALID until focus is first taken.
	 */
	private int savedAudioMode = AudioManager.MODE_INVALID;

	private CountDownTimer statsTimer;
	/**
	 * Set only by disconnect and never reset in the shown code; it lets disconnect run only once
	 * and stops the stats timer from restarting in onFinish.
	 */
	private boolean shouldTerminate = false;

	protected TwilioCall(Context context, AudioManager audioManager) {
		this.context = context;
		this.audioManager = audioManager;
		this.callDelegate = TwilioCallDelegate.EMPTY;
		this.videoCallStreamDelegate = VideoCallStreamDelegate.EMPTY;
		wasLocalTrackEnabledBeforeBackground = true;
	}

	public void setCallDelegate(TwilioCallDelegate delegate) {
		this.callDelegate = delegate;
	}

	public void setVideoCallStreamDelegate(VideoCallStreamDelegate delegate) {
		this.videoCallStreamDelegate = delegate;
	}

	/**
	 * Must run before the media, toggle and hide/show methods, which read localMedia without a
	 * null check. room is set here from the connect result and again in onConnected, and all later
	 * progress comes through roomListener.
	 */
	public void connect(String token, String roomId) {
		// Video.setLogLevel is static, so this sets logging for the whole SDK in the process, not
		// just this call.
		Video.setLogLevel(LogLevel.ALL);

		this.roomId = roomId;
		this.localMedia = LocalMedia.create(context);
		ConnectOptions connectOptions = new ConnectOptions.Builder(token)
				.roomName(roomId)
				.localMedia(localMedia)
				.build();
		this.room = Video.connect(context, connectOptions, roomListener());
	}

	/**
	 * Creates the microphone track and then the front-camera video track on localMedia, reporting
	 * and returning false at the first failure. A failed audio track means no camera is opened,
	 * and audio focus and onLocalVideoStarted happen only when both tracks exist.
	 */
	private boolean startTransmit() {
		// Add local audio track
		localAudioTrack = localMedia.addAudioTrack(true);
		if (localAudioTrack == null) {
			callDelegate.onError(errorWithMessage("Failed to init audio track"));
			return false;
		}

		// Add local video track
		camera = new CameraCapturer(context, CameraCapturer.CameraSource.FRONT_CAMERA, cameraListener());
		localVideoTrack = localMedia.addVideoTrack(true, camera);
		if (localVideoTrack == null) {
			callDelegate.onError(errorWithMessage("Failed to init video track"));
			return false;
		}

		setAudioFocus(true);
		videoCallStreamDelegate.onLocalVideoStarted();
		return true;
	}

	/**
	 * Camera events are only logged or reported; the numeric error code is dropped and only a
	 * fixed message reaches onError.
	 */
	private CameraCapturer.Listener cameraListener() {
		return new CameraCapturer.Listener() {
			@Override
			public void onFirstFrameAvailable() {
				callDelegate.onDebugMessage("onFirstFrameAvailable.");
			}

			@Override
			public void onCameraSwitched() {
				callDelegate.onDebugMessage("onCameraSwitched.");
			}

			@Override
			public void onError(int errorCode) {
				callDelegate.onError(TwilioCall.errorWithMessage("Camera capturer initialization error"));
			}
		};
	}

	/**
	 * Each listener built here closes over this call's fields, so its callbacks update the same
	 * room, timer and delegates that disconnect later reads.
	 */
	private Room.Listener roomListener() {
		return new Room.Listener() {


			@Override
			public void onConnected(Room room) {

				TwilioCall.this.room = room;
				// Polls room statistics and restarts itself until the call is terminated
				statsTimer = new CountDownTimer(50000, 2000) {

					// A 50000 ms span with a 2000 ms interval gives about 25 ticks per cycle, each
					// one a stats request, so reports arrive roughly every 2 seconds; each
					// StatsReport in a result goes to the delegate on its own.
					@Override
					public void onTick(long millisUntilFinished) {
						TwilioCall.this.room.getStats(new StatsListener() {
							@Override
							public void onStats(List<StatsReport> list) {
								for (StatsReport entry : list) {
									callDelegate.onStatisticsReceived(entry);
								}
							}
						});
					}

					@Override
					public void onFinish() {
						// Restarting from onFinish chains 50-second cycles with no end until
						// disconnect has set the flag.
						if (!shouldTerminate) {
							statsTimer.start();
						}
					}
				};
				statsTimer.start();
				callDelegate.onDebugMessage("onConnectedToCall.");
				callDelegate.onConnected();
				// Only the first participant in the map's value order gets a media listener; any
				// other participant already present at join gets none.
				if (!room.getParticipants().isEmpty()) {
					// Pick up a participant that was already in the room before we joined
					addRemoteParticipant(IterableUtils.get(room.getParticipants().values(), 0));
				}
				// Local tracks are created only after onConnected has fired and the participant is
				// registered, so localVideoTrack and camera stay null until here and
				// attachLocalVideoTo and flipCamera must wait for this point.
				startTransmit();
			}

			@Override
			public void onConnectFailure(Room room, TwilioException e) {
				callDelegate.onDebugMessage("onConnectFailure.");
				callDelegate.onError(e);
			}

			@Override
			public void onDisconnected(Room room, TwilioException e) {
				callDelegate.onDebugMessage("onDisconnectedFromCall.");
				// onTick reads the room, so the timer stops before the room is cleared.
				if (statsTimer != null) {
					statsTimer.cancel();
				}
				TwilioCall.this.room = null;
				setAudioFocus(false);
				callDelegate.onDebugMessage("Conversation finished.");
				// A null exception means a clean disconnect, reported as the conversation ending;
				// otherwise the same exception goes to onError.
				if (e == null) {
					callDelegate.onConversationEnded();
				} else {
					callDelegate.onError(e);
				}
			}

			@Override
			public void onParticipantConnected(Room room, Participant participant) {
				addRemoteParticipant(participant);

				if (isAppWentToBackground) {
					// Keep local video off while the app is in background
					enableLocalVideoTransmit(false);
				}
			}

			@Override
			public void onParticipantDisconnected(Room room, Participant participant) {
				callDelegate.onDebugMessage("onParticipantDisconnected.");
				// Removing the listener stops the departed participant's track events from writing
				// into the remote track fields.
				participant.getMedia().setListener(null);
				callDelegate.onDebugMessage("Participant disconnected from conversation.");
				callDelegate.onParticipantLeft();
			}

			@Override
			public void onRecordingStarted(Room room) {
				//Do Nothing
			}

			@Override
			public void onRecordingStopped(Room room) {
				//Do Nothing
			}
		};
	}


	private static Exception errorWithMessage(String message) {
		return new Exception(message);
	}

	private static Exception errorWithMessage(String message, Throwable cause) {
		return new Exception(message, cause);
	}

	/**
	 * The media listener is registered before the join is announced, so track events that follow
	 * are captured.
	 */
	private void addRemoteParticipant(Participant participant) {
		participant.getMedia().setListener(mediaListener());
		callDelegate.onParticipantJoined();
	}

	/**
	 * Keeps only the latest remote audio and video track, one field each. A later add overwrites
	 * the earlier track, and a removal clears the field whichever track was removed.
	 */
	private Media.Listener mediaListener() {
		return new Media.Listener() {

			@Override
			public void onAudioTrackAdded(Media media, AudioTrack audioTrack) {
				log("onAudioTrackAdded");
				remoteAudioTrack = audioTrack;
			}

			@Override
			public void onAudioTrackRemoved(Media media, AudioTrack audioTrack) {
				log("onAudioTrackRemoved");
				remoteAudioTrack = null;
			}

			@Override
			public void onVideoTrackAdded(Media media, VideoTrack videoTrack) {
				callDelegate.onDebugMessage("Participant's video track added.");
				// Stored before onRemoteVideoStarted, so a delegate that calls attachRemoteVideoTo
				// from that callback finds the track rather than returning early.
				remoteVideoTrack = videoTrack;
				videoCallStreamDelegate.onRemoteVideoStarted();
			}

			@Override
			public void onVideoTrackRemoved(Media media, VideoTrack videoTrack) {
				callDelegate.onDebugMessage("Participant's video track removed.");
				// Told first: detachRemoteVideo removes the renderer only while the track is set.
				videoCallStreamDelegate.onRemoteVideoStopped();
				remoteVideoTrack = null;
			}

			@Override
			public void onAudioTrackEnabled(Media media, AudioTrack audioTrack) {
				log("onAudioTrackEnabled");
			}

			@Override
			public void onAudioTrackDisabled(Media media, AudioTrack audioTrack) {
				log("onAudioTrackDisabled");
			}

			@Override
			public void onVideoTrackEnabled(Media media, VideoTrack videoTrack) {
				log("onVideoTrackEnabled");
			}

			@Override
			public void onVideoTrackDisabled(Media media, VideoTrack videoTrack) {
				log("onVideoTrackDisabled");
			}
		};
	}

	/**
	 * true saves the current audio mode, takes transient voice-call focus and switches to
	 * communication mode; false restores the saved mode and gives up focus. Nothing happens when
	 * no AudioManager was supplied.
	 */
	private void setAudioFocus(boolean focus) {
		if (audioManager != null) {
			if (focus) {
				savedAudioMode = audioManager.getMode();
				// Request audio focus for the call
				audioManager.requestAudioFocus(null,
						// Use the voice call stream.
						AudioManager.STREAM_VOICE_CALL,
						// Request transient focus.
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				audioManager.setMode(savedAudioMode);
				audioManager.abandonAudioFocus(null);
			}
		}
	}


	//Video Transmit started

	public boolean enableLocalVideoTransmit(boolean enabled) {
		// Acts on the first local video track only and returns its enabled state after the change.
		// It returns false when localMedia has no video track, for example before startTransmit.
		List<LocalVideoTrack> list = localMedia.getVideoTracks();
		if (isLocalVideoTrackAvailable()) {
			LocalVideoTrack video = list.get(0);
			if (video != null) {
				video.enable(enabled);
				return video.isEnabled();
			}
		}

		return false;
	}

	public boolean toggleLocalVideoTransmit() {
		// Reads the current state and flips it. With no track the read gives false, and the enable
		// call then finds no track and also returns false.
		return enableLocalVideoTransmit(!isLocalVideoTransmitEnabled());
	}

	public boolean isLocalVideoTransmitEnabled() {
		List<LocalVideoTrack> list = localMedia.getVideoTracks();
		if (isLocalVideoTrackAvailable()) {
			LocalVideoTrack video = list.get(0);
			if (video != null) {
				return video.isEnabled();
			}
		}
		return false;
	}

	private boolean isLocalVideoTrackAvailable() {
		// IterableUtils.isEmpty also treats a null list as empty.
		return !IterableUtils.isEmpty(localMedia.getVideoTracks());
	}
	//Video Transmit ended

	private void terminate() {
		// The timer is cancelled first so no stats request runs after disconnecting. Local media
		// is released whether or not a room exists.
		if (statsTimer != null) {
			statsTimer.cancel();
		}
		// A null room means connect never ran or onDisconnected has already cleared it; in that
		// case the delegate gets onUninitialized instead of a later disconnect callback.
		if (room != null) {

			room.disconnect();
		} else {
			callDelegate.onUninitialized();
		}
		if (localMedia != null) {
			localMedia.release();
		}
	}

	public void disconnect() {
		// Views are detached while the tracks still exist, because both detach methods return
		// early once their track is null and terminate releases local media.
		if (!shouldTerminate) {
			shouldTerminate = true;
			detachLocalVideo();
			detachRemoteVideo();
			terminate();
		}
	}


	public void attachLocalVideoTo(ViewGroup parent) {
		// Any earlier renderer is cleared first, so repeated calls leave one renderer; nothing is
		// attached until startTransmit has created the local track.
		detachLocalVideo();

		if (localVideoTrack == null) {
			return;
		}

		localVideoView = parent;
		localVideoRenderer = new VideoView(context);
		localVideoRenderer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		localVideoView.addView(localVideoRenderer);
		localVideoRenderer.applyZOrder(true);
		localVideoTrack.addRenderer(localVideoRenderer);
	}

	/**
	 * Runs only when track, renderer and parent are all set, and logs which one was missing
	 * otherwise.
	 */
	public void detachLocalVideo() {
		if (localVideoTrack == null) {
			log("detachLocalVideo", "return", "localVideoTrack == null");
			return;
		}

		if (localVideoRenderer == null) {
			log("detachLocalVideo", "return", "localVideoRenderer == null");
			return;
		}

		if (localVideoView == null) {
			log("detachLocalVideo", "return", "localVideoView == null");
			return;
		}

		localVideoTrack.removeRenderer(localVideoRenderer);
		// Removes every child of the parent, not just the renderer, so anything else in the
		// caller's view group is removed too.
		localVideoView.removeAllViews();
		localVideoRenderer = null;
		localVideoView = null;
	}

	/**
	 * Same pattern as attachLocalVideoTo: a call before the remote video track arrives only clears
	 * the old renderer and attaches nothing.
	 */
	public void attachRemoteVideoTo(ViewGroup parent) {
		detachRemoteVideo();

		if (remoteVideoTrack == null) {
			return;
		}

		remoteVideoView = parent;
		remoteVideoRenderer = new VideoView(context);
		remoteVideoRenderer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		remoteVideoView.addView(remoteVideoRenderer);
		remoteVideoRenderer.applyZOrder(true);
		remoteVideoTrack.addRenderer(remoteVideoRenderer);
	}

	public void detachRemoteVideo() {
		if (remoteVideoRenderer == null) {
			log("detachRemoteVideo", "return", "remoteVideoRenderer == null");
			return;
		}

		if (remoteVideoTrack == null) {
			log("detachRemoteVideo", "return", "remoteVideoTrack == null");
			return;
		}

		if (remoteVideoView == null) {
			log("detachRemoteVideo", "return", "remoteVideoView == null");
			return;
		}


		remoteVideoTrack.removeRenderer(remoteVideoRenderer);
		remoteVideoView.removeAllViews();
		remoteVideoRenderer = null;
		remoteVideoView = null;
	}

	public void flipCamera() {
		// camera is created in startTransmit, so this needs the call to have connected and started
		// transmitting.
		camera.switchCamera();
		videoCallStreamDelegate.onCameraFlipped();
	}

	public void toggleMic() {
		if (localAudioTrack != null) {
			// Flips the current state, and the delegate gets the muted flag, the inverse of
			// enable. Without an audio track nothing changes and muted is reported.
			boolean enable = !localAudioTrack.isEnabled();
			localAudioTrack.enable(enable);
			videoCallStreamDelegate.onMicMuted(!enable);
		} else {
			videoCallStreamDelegate.onMicMuted(true);
		}
	}

	public void muteMic(boolean mute) {
		if (localAudioTrack != null) {
			localAudioTrack.enable(!mute);
			videoCallStreamDelegate.onMicMuted(mute);
		} else {
			videoCallStreamDelegate.onMicMuted(true);
		}
	}

	/**
	 * No audio track counts as muted, matching what toggleMic and muteMic report in that case.
	 */
	public boolean isMicMuted() {
		if (localAudioTrack != null) {
			return !localAudioTrack.isEnabled();
		}
		return true;
	}

	/**
	 * The extra parts are joined with no separator, so log("detachLocalVideo", "return",
	 * "localVideoTrack == null") sends "detachLocalVideo returnlocalVideoTrack == null"; with no
	 * extras it sends the message plus a trailing space.
	 */
	private void log(String customMessage, String... varMessages) {
		String resOthers = "";
		if (varMessages != null) {
			for (String part : varMessages) {
				resOthers += part;
			}
		}
		callDelegate.onDebugMessage(customMessage + " " + resOthers);
	}


	@Override
	public void onShow() {
		isAppWentToBackground = false;
		// Restores what onHide saved; before any onHide the constructor defaults apply, so video
		// turns on and the mic is unmuted.
		enableLocalVideoTransmit(wasLocalTrackEnabledBeforeBackground);
		muteMic(wasMicMutedBeforeBackground);
	}

	@Override
	public void onHide() {
		isAppWentToBackground = true;
		// With no video track yet this records true, so the next onShow turns video on once a
		// track exists; with a disabled track it records false and the camera stays off.
		wasLocalTrackEnabledBeforeBackground = !isLocalVideoTrackAvailable() || isLocalVideoTransmitEnabled();
		wasMicMutedBeforeBackground = isMicMuted();
		// Camera and mic are turned off only after their states are saved; saving afterwards would
		// always record off and muted.
		enableLocalVideoTransmit(false);
		muteMic(true);
	}

	/**
	 * Each getter wraps a field that may be null, so callers get an absent Optional before the
	 * track exists or after it is removed.
	 */
	public Optional<LocalVideoTrack> getLocalVideoTrack() {
		return Optional.fromNullable(localVideoTrack);
	}

	public Optional<LocalAudioTrack> getLocalAudioTrack() {
		return Optional.fromNullable(localAudioTrack);
	}

	public Optional<VideoTrack> getRemoteVideoTrack() {
		return Optional.fromNullable(remoteVideoTrack);
	}

	public Optional<AudioTrack> getRemoteAudioTrack() {
		return Optional.fromNullable(remoteAudioTrack);
	}

	public interface TwilioCallDelegate {

		/**
		 * No-op default, so callbacks can fire without null checks until a real delegate is set.
		 */
		TwilioCallDelegate EMPTY = new TwilioCallDelegate() {
			@Override
			public void onConnected() {
			}

			@Override
			public void onParticipantJoined() {
			}

			@Override
			public void onParticipantLeft() {
			}

			@Override
			public void onConversationEnded() {
			}

			@Override
			public void onStatisticsReceived(StatsReport statsRecord) {
			}

			@Override
			public void onDebugMessage(String message) {
			}

			@Override
			public void onError(Throwable error) {
			}

			@Override
			public void onUninitialized() {
			}
		};

		void onConnected();

		void onParticipantJoined();

		void onParticipantLeft();

		void onConversationEnded();

		void onStatisticsReceived(StatsReport statsRecord);

		void onDebugMessage(String message);

		void onError(Throwable error);

		void onUninitialized();
	}
}
