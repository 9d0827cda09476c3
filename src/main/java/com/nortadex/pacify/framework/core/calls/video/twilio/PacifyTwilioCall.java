/*
 * Runs a Twilio room call and records why it ended. connect starts a CallMissDetector countdown
 * and a network listener before the superclass joins the room. Hangup, the timeout, a participant
 * leaving, errors and going offline all go through the private disconnect(reason, error), which
 * records the reason, removes the listener, stops the countdown, disconnects and tells the
 * Delegate. getCallEndInfo turns the recorded state into a CallEndInfo, and it needs connect to
 * have run first.
 */
package com.nortadex.pacify.framework.core.calls.video.twilio;

import android.content.Context;
import android.media.AudioManager;

import com.nortadex.pacify.framework.core.calls.video.CallEndInfo;
import com.nortadex.pacify.framework.core.calls.video.CallEndReason;
import com.nortadex.pacify.framework.core.calls.video.CallStatistics;
import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;
import com.nortadex.pacify.framework.core.model.TimeInterval;
import com.twilio.video.StatsReport;

import org.apache.commons.lang3.StringUtils;

public class PacifyTwilioCall extends TwilioCall
        implements TwilioCall.TwilioCallDelegate {

    /**
     * Connection input validated when built: a blank token or room id fails checkState, and a null
     * timeout fails checkNotNull.
     */
    public static final class CallConnectionEntity {

        private final String twilioTokenId;
        private final String roomId;
        private final TimeInterval timeout;

        public CallConnectionEntity(String twilioTokenId, String roomId, TimeInterval timeout) {

            Preconditions.checkState(StringUtils.isNotBlank(twilioTokenId));
            Preconditions.checkState(StringUtils.isNotBlank(roomId));

            this.twilioTokenId = twilioTokenId;
            this.roomId = roomId;
            this.timeout = Preconditions.checkNotNull(timeout);
        }

        public String getTwilioTokenId() {
            return twilioTokenId;
        }

        public String getRoomId() {
            return roomId;
        }

        public TimeInterval getTimeout() {
            return timeout;
        }
    }

    /**
     * Callbacks for the owning screen; onDisconnectedFromCall comes after the end reason is
     * recorded.
     */
    public interface Delegate {

        void onConnectedToCall();

        void onParticipantJoinedCall();

        void onUninitialized();

        void onDisconnectedFromCall();
    }

    /**
     * Set only by disconnect; null unless the call ended through onError.
     */
    private Throwable endError;
    private CallEndReason endReason;
    /**
     * A wrapper around the latest Twilio stats report; connect resets it.
     */
    private TwilioCallStatistics callStatistics;

    private final Delegate delegate;
    private CallMissDetector callMissDetector;
    private final NetworkStatusManager networkMonitor;

    public PacifyTwilioCall(
            Context context, AudioManager audioManager,
            NetworkStatusManager networkMonitor,
            Delegate delegate
    ) {
        super(context, audioManager);
        // Stays None until a disconnect path records a reason.
        this.endReason = CallEndReason.None;
        this.networkMonitor = networkMonitor;
        this.delegate = delegate;
        // Registers itself so the superclass's room callbacks reach the overrides below.
        setCallDelegate(this);
    }

    /**
     * Reads callMissDetector, which connect creates, so it must be called after connect.
     */
    public CallEndInfo getCallEndInfo() {
        return new CallEndInfo(
            this.getEndReason(), this.getEndError(), this.isParticipantJoined(),
            this.getWaitTime(), this.getCallStatistics()
        );
    }

    private Throwable getEndError() {
        return endError;
    }

    private CallEndReason getEndReason() {
        return endReason;
    }

    private boolean isParticipantJoined() {
        return isParticipantJoined;
    }

    private TimeInterval getWaitTime() {
        // Time since connect, capped at the timeout and measured each time it is called. For
        // example, a 60 s timeout read 120 s after connect gives 60 s, even if a participant
        // joined at 10 s.
        return callMissDetector.getWaitTime();
    }

    private CallStatistics getCallStatistics() {
        return callStatistics;
    }

    public PacifyTwilioCall connect(CallConnectionEntity connectionEntity) {

        // Starts with an empty report, so the statistics are never null once connect has run.
        this.callStatistics = new TwilioCallStatistics(null);

        // The countdown starts before the superclass connects, so the timeout also covers joining
        // the room.
        this.callMissDetector = new CallMissDetector(
                connectionEntity.getTimeout(),
                new Action() {
                    @Override
                    public void run() {
                        onTimeOut();
                    }
                }
        ).startCountDown();

        // Added here and removed in disconnect; it is the same field instance, so the removal
        // matches.
        this.networkMonitor.addNetworkStatusChangeListener(this.networkStatusChangeListener);

        super.connect(connectionEntity.getTwilioTokenId(), connectionEntity.getRoomId());

        return this;
    }

    private void onTimeOut() {
        // Runs on the main thread when the countdown ends without rejection. If the room was
        // reached but nobody joined, the reason is NoParticipant; otherwise it is
        // TimeOutBeforeJoined.
        CallEndReason reason = hasConnected ? CallEndReason.NoParticipant : CallEndReason.TimeOutBeforeJoined;
        disconnect(reason, null);
    }

    public void hangup() {
        // Hanging up before anyone joined counts as Canceled.
        CallEndReason callEndReason = isParticipantJoined ? CallEndReason.Hangup : CallEndReason.Canceled;
        disconnect(callEndReason, null);
    }

    /**
     * Set only by the callbacks below; connect does not reset either flag.
     */
    private boolean isParticipantJoined;
    private boolean hasConnected;

    /**
     * The reason and error are stored before the Delegate is told, so a delegate that reads
     * getCallEndInfo sees them. Rejecting the detector disposes the pending timer, so a timeout
     * cannot start a second disconnect. A later call overwrites the stored reason and error.
     */
    private void disconnect(CallEndReason endReason, Throwable endError) {
        this.endReason = endReason;
        this.endError = endError;
        this.networkMonitor.removeNetworkStatusChangeListener(this.networkStatusChangeListener);
        callMissDetector.reject();
        // The superclass's disconnect with no arguments.
        disconnect();
        this.delegate.onDisconnectedFromCall();
    }

    /**
     * Twilio video call delegate methods
     */

    @Override
    public void onConnected() {
        // Lets a later timeout tell NoParticipant apart from TimeOutBeforeJoined.
        hasConnected = true;
        this.delegate.onConnectedToCall();
    }

    @Override
    public void onParticipantJoined() {
        this.isParticipantJoined = true;
        // Once someone joins, the countdown is stopped so the timeout cannot end the call.
        this.callMissDetector.reject();
        this.delegate.onParticipantJoinedCall();
    }

    @Override
    public void onParticipantLeft() {
        // Which reason is recorded depends on whether a participant had joined.
        if (isParticipantJoined) {
            disconnect(CallEndReason.ParticipantLeft, null);
        } else {
            disconnect(CallEndReason.NoParticipant, null);
        }
    }

    @Override
    public void onConversationEnded() {

    }

    /**
     * Keeps the latest report. The call's statistics are read from it when the call ends.
     */
    @Override
    public void onStatisticsReceived(StatsReport statsRecord) {
        this.callStatistics = new TwilioCallStatistics(statsRecord);
    }

    @Override
    public void onDebugMessage(String message) {

    }

    @Override
    public void onError(Throwable error) {
        // disconnect rejects the detector again, which is harmless because a second disposal is
        // skipped.
        callMissDetector.reject();
        // Errors after a participant joined count as ErrorInChat, and earlier ones as
        // ErrorBeforeChat.
        CallEndReason reason = isParticipantJoined ? CallEndReason.ErrorInChat : CallEndReason.ErrorBeforeChat;
        disconnect(reason, error);
    }

    @Override
    public void onUninitialized() {
        // Passed on without ending the call or setting a reason.
        this.delegate.onUninitialized();
    }

    /**
     * Created when the object is constructed, so connect and disconnect work with the same
     * instance.
     */
    private final NetworkStatusManager.OnNetworkStatusChangeListener networkStatusChangeListener =
            new NetworkStatusManager.OnNetworkStatusChangeListener() {
                @Override
                public void onNetworkStatusChanged(NetworkStatusManager.NetworkStatus networkStatus) {
                    // Only going offline ends the call; other status changes are ignored.
                    if (networkStatus.isOffline()) {
                        // Network disconnected. Close call with reason about problems with network.
                        CallEndReason reason = isParticipantJoined
                                ? CallEndReason.PoorNetworkInChat : CallEndReason.PoorNetworkBeforeChat;
                        disconnect(reason, null);
                    }
                }
            };
}
