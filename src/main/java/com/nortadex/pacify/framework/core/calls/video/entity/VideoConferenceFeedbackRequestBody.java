/*
 * Bundles the token, call id, the user's message and rating, and a statistics string, and
 * serialises them as one flat JSON object for the feedback request.
 */
package com.nortadex.pacify.framework.core.calls.video.entity;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

/**
 * The user's rating and message for a finished call, with the call's statistics.
 */
public final class VideoConferenceFeedbackRequestBody implements JsonSerializable {

    private final Token authenticityToken;
    private final String callId;
    private final String message;
    private final int rating;
    private final String callStatistics;

    public VideoConferenceFeedbackRequestBody(Token authenticityToken, String callId, String message,
                                              int rating, String callStatistics) {
        this.authenticityToken = authenticityToken;
        this.callId = callId;
        this.message = message;
        this.rating = rating;
        this.callStatistics = callStatistics;
    }

    @Override
    public JsonObject toJson() {
        JsonObject res = new JsonObject();
        // Only the token is dereferenced here. A null call id, message or statistics string is
        // passed to Gson's addProperty, which stores it as a JSON null.
        res.addProperty("authenticityToken", authenticityToken.toString());
        res.addProperty("callId", callId);
        res.addProperty("message", message);
        res.addProperty("rating", rating);
        // The statistics go out under the shorter key "callStats", not "callStatistics".
        res.addProperty("callStats", callStatistics);
        return res;
    }
}
