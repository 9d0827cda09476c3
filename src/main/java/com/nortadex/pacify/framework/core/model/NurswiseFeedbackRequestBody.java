/*
 * Builds the JSON payload for call feedback: a user token, a call id, a free-text message, a
 * numeric rating, and the call's start and end instants. The nested span checks its two dates when
 * it is built. toJson reads the dates back and reduces each to whole epoch seconds. The outer
 * constructor checks nothing, so a null token or span only fails once toJson runs.
 */
package com.nortadex.pacify.framework.core.model;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import java.util.Date;

public final class NurswiseFeedbackRequestBody implements JsonSerializable {

    private final Token userAuthToken;

    private final String callId;

    private final String message;

    private final int rating;

    // Call start time and call end time
    private final CallTimeSpan callTimeSpan;

    /**
     * Pairs the two instants of one call. Construction rejects any span whose end is not strictly
     * after its start, so two equal instants fail as well. A null for either date fails inside the
     * after call.
     */
    public static final class CallTimeSpan {
        private final Date callStartTime;

        private final Date callEndTime;

        public CallTimeSpan(final Date callStartTime,
                            final Date callEndTime) {
            Preconditions.checkState(callEndTime.after(callStartTime),
                    "endTime [%s] has to be great or equal to startTime [%s]",
                    callEndTime, callStartTime);
            this.callStartTime = callStartTime;
            this.callEndTime = callEndTime;
        }

        public Date getCallStartTime() {
            return callStartTime;
        }

        public Date getCallEndTime() {
            return callEndTime;
        }
    }

    public NurswiseFeedbackRequestBody(final Token userAuthToken,
                                       final String callId,
                                       final String message,
                                       final int rating,
                                       final CallTimeSpan callTimeSpan) {
        this.userAuthToken = userAuthToken;
        this.callId = callId;
        this.message = message;
        this.rating = rating;
        this.callTimeSpan = callTimeSpan;
    }

    @Override
    public JsonObject toJson() {
        final JsonObject res = new JsonObject();

        // toString yields the raw token text. Under Gson's addProperty, a null message or call id
        // becomes a JSON null rather than an error.
        res.addProperty("token", userAuthToken.toString());
        res.addProperty("call_id", callId);
        res.addProperty("message", message);
        res.addProperty("rating", rating);
        res.addProperty("start_time", dateToSeconds(callTimeSpan.getCallStartTime()));
        res.addProperty("end_time", dateToSeconds(callTimeSpan.getCallEndTime()));

        return res;
    }

    /**
     * Integer division truncates, so 5,999 ms becomes 5 s and any sub-second part is dropped.
     */
    private static long dateToSeconds(final Date what) {
        return (what.getTime() / 1000L);// milliseconds to seconds
    }
}
