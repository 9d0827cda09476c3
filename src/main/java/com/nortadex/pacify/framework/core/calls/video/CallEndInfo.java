/*
 * Immutable record of how a video call ended: the reason, an optional error, whether a participant
 * joined, the wait time and the call statistics. The factories build failures that happened before
 * any participant joined; the public constructor takes every field as given.
 */
package com.nortadex.pacify.framework.core.calls.video;

import com.google.gson.Gson;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.model.TimeInterval;

public final class CallEndInfo {

    /**
     * Reason the call ended; the factories reject null, the constructor does not check it.
     */
    private final CallEndReason reason;
    /**
     * Null when the call ended without an error.
     */
    private final Throwable error;
    private final boolean hasParticipantJoined;
    /**
     * Zero in failures built by the factories.
     */
    private final TimeInterval waitTime;
    /**
     * May be null when built by the constructor; getCallStats then returns an absent Optional.
     */
    private final CallStatistics callStats;

    /**
     * A null reason fails in Preconditions.checkNotNull. The error is null, no participant joined,
     * the wait is zero and the statistics are NOT_AVAILABLE.
     */
    public static CallEndInfo failedWithReason(CallEndReason reason) {
        Preconditions.checkNotNull(reason);
        return new CallEndInfo(
            reason, null, false, TimeInterval.zero(), CallStatistics.NOT_AVAILABLE
        );
    }

    /**
     * Same as failedWithReason but also records the cause; a null error fails the precondition.
     */
    public static CallEndInfo failedWithError(CallEndReason reason, Throwable error) {
        Preconditions.checkNotNull(reason);
        Preconditions.checkNotNull(error);

        return new CallEndInfo(
            reason, error, false, TimeInterval.zero(), CallStatistics.NOT_AVAILABLE
        );
    }

    /**
     * Does no validation, so callers may pass null for error or callStats.
     */
    public CallEndInfo(
            CallEndReason reason, Throwable error, boolean hasParticipantJoined,
            TimeInterval waitTime, CallStatistics callStats) {
        this.reason = reason;
        this.error = error;
        this.hasParticipantJoined = hasParticipantJoined;
        this.waitTime = waitTime;
        this.callStats = callStats;
    }

    public CallEndReason getReason() {
        return reason;
    }

    public Optional<Throwable> getError() {
        // A null error gives an absent Optional.
        return Optional.fromNullable(this.error);
    }

    public boolean hasParticipantJoined() {
        return hasParticipantJoined;
    }

    public TimeInterval getWaitTime() {
        return waitTime;
    }

    public Optional<CallStatistics> getCallStats() {
        return Optional.fromNullable(this.callStats);
    }

    /**
     * Missing statistics are written as NOT_AVAILABLE's text.
     */
    public String getCallStatsGsonString(Gson gson) {
        // A non-null statistics object is serialised with the given Gson; NOT_AVAILABLE ignores
        // it.
        return getCallStats().or(CallStatistics.NOT_AVAILABLE).toJsonString(gson);
    }
}
