/*
 * Runs one video call on the Twilio Video SDK. connect builds or reuses local audio and video
 * tracks on the front camera and joins a room. The room, camera and participant listeners report
 * events to a TwilioCallDelegate, while video start and stop and mic changes go to a
 * VideoCallStreamDelegate. After the room connects, a restarting countdown timer polls room
 * statistics, and audio focus plus communication mode are held until the room disconnects. Callers
 * attach renderers into their own ViewGroups, and onHide/onShow switch local video and mic off and
 * then restore them. The first disconnect detaches both renderers, leaves the room and releases
 * the local tracks, and later calls do nothing.
 */
package com.nortadex.pacify.framework.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortadex.pacify.framework.core.calls.video.ScreenLifecycleAware;
import com.nortadex.pacify.framework.core.calls.video.VideoCallStreamDelegate;
import com.nortadex.pacify.framework.core.func.Optional;
import com.twilio.video.AudioTrack;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.LogLevel;
import com.twilio.video.Participant;
import com.twilio.video.Room;
import com.twilio.video.StatsListener;
import com.twilio.video.StatsReport;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import java.util.Collections;
import java.util.List;

public abstract class TwilioCall implements ScreenLifecycleAware {

    /**
     * Set from the return of Video.connect and again from the onConnected callback. onDisconnected
     * sets it to null, and terminate uses that to decide between disconnecting and reporting
     * onUninitialized.
     */
    @Nullable private Room                   room;
    /**
     * Null until connect runs, and flipCamera dereferences it, so connect must come before
     * flipCamera.
     */
    @Nullable private CameraCapturer         camera;
    /**
     * Both local tracks are nulled by terminate after release, so every reader below checks for
     * null first.
     */
    private                  LocalVideoTrack localVideoTrack;
    private                  LocalAudioTrack localAudioTrack;
    /**
     * Written only by the participant listener, from the SDK's track added/removed callbacks.
     */
    @Nullable private VideoTrack             remoteVideoTrack;
    private                  AudioTrack      remoteAudioTrack;
    /**
     * Each renderer and its container are set together by the attach methods and cleared together
     * by the detach methods. Detach does nothing unless all of them are non-null.
     */
    @Nullable             private VideoView           remoteVideoRenderer;
    @Nullable             private VideoView           localVideoRenderer;
    @Nullable             private ViewGroup           localVideoView;
    @Nullable             private ViewGroup           remoteVideoView;

    /**
     * Snapshot taken by onHide and applied by onShow. It starts true, so an onShow with no earlier
     * onHide enables local video, and wasMicMutedBeforeBackground starting false unmutes the mic.
     */
    private boolean wasLocalTrackEnabledBeforeBackground;
    private boolean wasMicMutedBeforeBackground;
    /**
     * Read when a participant joins, so video stays off for newcomers while the screen is hidden.
     */
    private boolean isAppWentToBackground;

    private static Exception errorWithMessage(String message) {
        return new Exception(message);
    }


    private final Context      context;
    private final AudioManager audioManager;
    /**
     * Holds the mode found when focus was taken, and setAudioFocus(false) restores it.
     */
    private       int          savedAudioMode = AudioManager.MODE_INVALID;

    /**
     * Created anew on each onConnected and cancelled by both terminate and onDisconnected.
     */
    private CountDownTimer statsTimer;
    /**
     * Set once by disconnect and never cleared. It stops the stats timer from restarting and makes
     * later disconnect calls no-ops.
     */
    private boolean shouldTerminate = false;

    /**
     * Receives call-level events from the camera, room and participant listeners, plus every line
     * produced by log.
     */
    public interface TwilioCallDelegate {

        /**
         * No-op default, so callbacks arriving before setCallDelegate is called are simply
         * dropped.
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
            public void onDebugMessage(String message) {
            }
            @Override
            public void onStatisticsReceived(StatsReport statsRecord) {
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

    @NonNull private TwilioCallDelegate callDelegate;
    @NonNull private VideoCallStreamDelegate videoCallStreamDelegate;

    /**
     * The audioManager may be null; setAudioFocus then skips all audio routing.
     */
    protected TwilioCall(Context context, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
        this.callDelegate = TwilioCallDelegate.EMPTY;
        this.videoCallStreamDelegate = VideoCallStreamDelegate.EMPTY;
        this.wasLocalTrackEnabledBeforeBackground = true;
    }

    public void setCallDelegate(TwilioCallDelegate callDelegate) {
        this.callDelegate = callDelegate;
    }

    public void setVideoCallStreamDelegate(VideoCallStreamDelegate videoCallStreamDelegate) {
        this.videoCallStreamDelegate = videoCallStreamDelegate;
    }

    /**
     * The audio and video tracks are kept from an earlier connect unless a disconnect released
     * them. The camera capturer is always recreated.
     */
    public void connect(String twilioToken, String roomId) {
        // Sets the SDK's global log level, not one scoped to this call.
        Video.setLogLevel(LogLevel.ALL);

        camera = new CameraCapturer(context, CameraCapturer.CameraSource.FRONT_CAMERA, cameraListener());

        // A track left over from an earlier connect is reused. After terminate the field is null,
        // so a new one is created, enabled.
        localAudioTrack = localAudioTrack != null ? localAudioTrack :
                LocalAudioTrack.create(context, true);

        localVideoTrack = localVideoTrack != null ? localVideoTrack :
                LocalVideoTrack.create(context, true, camera);

        // The token authenticates the join, and roomId is used as the room name. Exactly one local
        // audio track and one video track are published.
        ConnectOptions connectOptions = new ConnectOptions.Builder(twilioToken)
                .roomName(roomId)
                .audioTracks(Collections.singletonList(localAudioTrack))
                .videoTracks(Collections.singletonList(localVideoTrack))
                .build();

        // The Room comes back at once, but success or failure arrives later through roomListener.
        room = Video.connect(context, connectOptions, roomListener());
    }

    private CameraCapturer.Listener cameraListener() {
        return new CameraCapturer.Listener() {

            @Override
            public void onError(int errorCode) {
                // The numeric errorCode is not passed on; the delegate always receives the same
                // generic message.
                callDelegate.onError(errorWithMessage("Camera capturer initialization error"));
            }

            @Override
            public void onFirstFrameAvailable() {
                callDelegate.onDebugMessage("onFirstFrameAvailable.");
            }

            @Override
            public void onCameraSwitched() {
                callDelegate.onDebugMessage("onCameraSwitched.");
            }
        };
    }

    private Room.Listener roomListener() {
        return new Room.Listener() {
            @Override
            public void onConnected(Room room) {
                // Replaces the reference from Video.connect with the one the callback supplies.
                TwilioCall.this.room = room;

                // Polls call statistics every 2 seconds, restarting until the call is terminated
                statsTimer = new CountDownTimer(50000, 2000) {
                    // A 50000 ms run with 2000 ms ticks gives 25 ticks before onFinish. Each tick
                    // asks for stats asynchronously and forwards every report in the list
                    // separately, so one tick may produce several onStatisticsReceived calls.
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

                    // Starts the same timer again unless disconnect has set shouldTerminate, which
                    // keeps polling going past each 50-second run.
                    public void onFinish() {
                        if (!shouldTerminate) {
                            statsTimer.start();
                        }
                    }
                };

                statsTimer.start();

                callDelegate.onDebugMessage("onConnectedToCall.");
                callDelegate.onConnected();

                // Only the first participant already in the room is wired up here. Anyone joining
                // later comes through onParticipantConnected.
                if (!room.getParticipants().isEmpty()) {
                    addRemoteParticipant(room.getParticipants().get(0));
                }

                // Audio focus is taken only after a successful connect, so a failed connect has no
                // focus to give back.
                setAudioFocus(true);

                videoCallStreamDelegate.onLocalVideoStarted();
            }

            @Override
            public void onConnectFailure(Room room, TwilioException e) {
                callDelegate.onDebugMessage("onConnectFailure.");
                // No timer was started and no focus was taken on this path, so only the error is
                // reported.
                callDelegate.onError(e);
            }

            @Override
            public void onDisconnected(Room room, TwilioException e) {
                callDelegate.onDebugMessage("onDisconnectedFromCall.");
                // The timer reads the room, so it stops before the room is cleared.
                if (statsTimer != null) statsTimer.cancel();
                TwilioCall.this.room = null;
                // Restores the audio mode saved when focus was taken and abandons focus.
                setAudioFocus(false);

                callDelegate.onDebugMessage("Conversation finished.");
                // A null exception means the room closed normally. Otherwise the cause goes to
                // onError instead of onConversationEnded.
                if (e == null) {
                    callDelegate.onConversationEnded();
                } else {
                    callDelegate.onError(e);
                }
            }

            @Override
            public void onParticipantConnected(Room room, Participant participant) {
                addRemoteParticipant(participant);

                // onHide already turned video off. This re-applies it in case the track was
                // re-enabled while hidden.
                if (isAppWentToBackground) {
                    enableLocalVideoTransmit(false);
                }
            }

            @Override
            public void onParticipantDisconnected(Room room, Participant participant) {
                callDelegate.onDebugMessage("onParticipantDisconnected.");
                callDelegate.onDebugMessage("Participant disconnected from conversation.");
                // The remote track fields are not cleared here. They change only through the
                // participant listener's removed callbacks.
                callDelegate.onParticipantLeft();
            }

            @Override
            public void onRecordingStarted(Room room) {
            }

            @Override
            public void onRecordingStopped(Room room) {
            }
        };
    }

    /**
     * Registers a new listener on the participant, so its track events update the remote track
     * fields, and then reports the join.
     */
    private void addRemoteParticipant(Participant participant) {
        participant.setListener(participantListener());
        callDelegate.onParticipantJoined();
    }

    private Participant.Listener participantListener() {
        return new Participant.Listener() {
            @Override
            public void onAudioTrackAdded(Participant participant, AudioTrack audioTrack) {
                log("onAudioTrackAdded");
                // Only the latest remote audio track is kept. A second participant's track would
                // replace the first.
                remoteAudioTrack = audioTrack;
            }

            @Override
            public void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack) {
                log("onAudioTrackRemoved");
                remoteAudioTrack = null;
            }

            @Override
            public void onVideoTrackAdded(Participant participant, VideoTrack videoTrack) {
                callDelegate.onDebugMessage("Participant's video track added.");
                remoteVideoTrack = videoTrack;
                // The stream delegate is told after the field is set, so attachRemoteVideoTo
                // called from that callback finds a track.
                videoCallStreamDelegate.onRemoteVideoStarted();
            }

            @Override
            public void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack) {
                callDelegate.onDebugMessage("Participant's video track removed.");
                // The delegate is told first, because detachRemoteVideo returns early while
                // remoteVideoTrack is null.
                videoCallStreamDelegate.onRemoteVideoStopped();
                remoteVideoTrack = null;
            }

            @Override
            public void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack) {
                log("onAudioTrackEnabled");
            }

            @Override
            public void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack) {
                log("onAudioTrackDisabled");
            }

            @Override
            public void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack) {
                log("onVideoTrackEnabled");
            }

            @Override
            public void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack) {
                log("onVideoTrackDisabled");
            }
        };
    }


    /**
     * true saves the current mode, requests transient voice-call focus and switches to
     * communication mode. false puts back the saved mode and abandons focus.
     */
    private void setAudioFocus(boolean setFocus) {
        if (audioManager != null) {
            if (setFocus) {
                // Must be read before setMode below, or the restore would return to communication
                // mode.
                savedAudioMode = audioManager.getMode();
                // Request audio focus before making any device switch.

                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(savedAudioMode);
                // The null listener matches the null passed to requestAudioFocus.
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    /**
     * Returns the state the track reports after the change, not the requested one. Without a track
     * nothing changes and false is returned.
     */
    public boolean enableLocalVideoTransmit(boolean isEnable) {
        if (localVideoTrack != null) {
            localVideoTrack.enable(isEnable);

            return localVideoTrack.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * With an enabled track, it calls enable(false) and returns false. Without a track, it asks
     * for true but still returns false.
     */
    public boolean toggleLocalVideoTransmit() {
        return enableLocalVideoTransmit(!isLocalVideoTransmitEnabled());
    }

    public boolean isLocalVideoTransmitEnabled() {
        return localVideoTrack != null && localVideoTrack.isEnabled();
    }

    /**
     * The timer is cancelled first so no further getStats calls reach a room that is
     * disconnecting. Without a room the delegate gets onUninitialized. The tracks are released
     * either way, so a later connect creates new ones.
     */
    private void terminate() {
        // Cancelling is repeated in onDisconnected, and cancelling an already cancelled
        // CountDownTimer is harmless.
        if (statsTimer != null) statsTimer.cancel();

        if (room != null) {
            // The disconnect result arrives later in onDisconnected, which clears room and
            // releases audio focus.
            room.disconnect();
        } else {
            callDelegate.onUninitialized();
        }

        if (localVideoTrack != null) {
            localVideoTrack.release();
            localVideoTrack = null;
        }

        if (localAudioTrack != null) {
            localAudioTrack.release();
            localAudioTrack = null;
        }
    }

    /**
     * Renderers are detached before terminate because detachLocalVideo returns early once
     * terminate has nulled localVideoTrack. That would leave the VideoView in the caller's
     * container.
     */
    public void disconnect() {
        if (!shouldTerminate) {
            shouldTerminate = true;

            detachLocalVideo();
            detachRemoteVideo();

            terminate();
        }
    }

    /**
     * Any earlier local renderer is removed first. With no local track the method returns after
     * that detach, and the given view is left untouched.
     */
    public void attachLocalVideoTo(ViewGroup view) {
        detachLocalVideo();

        if (localVideoTrack == null) return;

        localVideoView = view;
        localVideoRenderer = new VideoView(context);
        localVideoRenderer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        localVideoView.addView(localVideoRenderer);
        // The local surface gets true and the remote gets false, so the local preview is ordered
        // above the remote video when they overlap.
        localVideoRenderer.applyZOrder(true);
        localVideoTrack.addRenderer(localVideoRenderer);
    }

    /**
     * removeAllViews clears every child of the container, not just the renderer added by
     * attachLocalVideoTo.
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
        localVideoView.removeAllViews();

        localVideoRenderer = null;
        localVideoView = null;
    }

    public void attachRemoteVideoTo(ViewGroup view) {
        detachRemoteVideo();

        if (remoteVideoTrack == null) return;

        remoteVideoView = view;
        remoteVideoRenderer = new VideoView(context);
        remoteVideoRenderer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        remoteVideoView.addView(remoteVideoRenderer);
        remoteVideoRenderer.applyZOrder(false);
        remoteVideoTrack.addRenderer(remoteVideoRenderer);
    }

    /**
     * Same rules as detachLocalVideo. Here the renderer is checked before the track.
     */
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

    /**
     * Switches the source of the existing capturer, which also feeds the current local video
     * track, and then notifies the stream delegate.
     */
    public void flipCamera() {
        camera.switchCamera();
        videoCallStreamDelegate.onCameraFlipped();
    }

    /**
     * An enabled track becomes disabled and reports onMicMuted(true). Without a track, muted is
     * reported and nothing changes.
     */
    public void toggleMic() {
        if (localAudioTrack != null) {
            boolean shouldEnable = !localAudioTrack.isEnabled();
            localAudioTrack.enable(shouldEnable);
            this.videoCallStreamDelegate.onMicMuted(!shouldEnable);
        } else {
            this.videoCallStreamDelegate.onMicMuted(true);
        }
    }

    /**
     * isMuted true disables the track and reports true. Without a track, true is reported whatever
     * was asked.
     */
    public void muteMic(boolean isMuted) {
        if (localAudioTrack != null) {
            localAudioTrack.enable(!isMuted);
            this.videoCallStreamDelegate.onMicMuted(isMuted);
        } else {
            this.videoCallStreamDelegate.onMicMuted(true);
        }
    }

    /**
     * No track counts as muted, matching what toggleMic and muteMic report in that case.
     */
    public boolean isMicMuted() {
        if (localAudioTrack != null) {
            return !localAudioTrack.isEnabled();
        } else {
            return true;
        }
    }

    /**
     * Extra parts are joined with no separator, after one space. For example, ("detachLocalVideo",
     * "return", "x == null") becomes "detachLocalVideo returnx == null".
     */
    private void log(String message, String... otherMessages) {
        String resOthers = "";
        if (otherMessages != null) {
            for (String m : otherMessages) {
                resOthers += m;
            }
        }

        callDelegate.onDebugMessage(message + " " + resOthers);
    }


    // ScreenLifecycleAware
    @Override
    public void onShow() {
        // Restores the video and mic states that onHide saved.
        isAppWentToBackground = false;
        enableLocalVideoTransmit(wasLocalTrackEnabledBeforeBackground);
        muteMic(wasMicMutedBeforeBackground);
    }

    @Override
    public void onHide() {
        isAppWentToBackground = true;
        // A missing track is saved as enabled. If a track exists by the time of onShow, it is
        // switched on instead of being left off.
        wasLocalTrackEnabledBeforeBackground = (localVideoTrack == null || isLocalVideoTransmitEnabled());
        wasMicMutedBeforeBackground = isMicMuted();
        enableLocalVideoTransmit(false);
        muteMic(true);
    }

    /**
     * The four getters wrap the current fields, so each is empty whenever its field is null at the
     * time of the call.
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
}
