/*
 * Builds the JSON request body for feedback on a custom phone-line call: the authenticity token,
 * the call ID, the rating, the message and the call end time.
 */
package com.nortadex.pacify.framework.core.model;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import java.util.Date;

public class CustomPhoneLineFeedbackRequestBody implements JsonSerializable {

    private final Token authenticityToken;
    private final String callUUID;
    private final int rating;
    private final String message;
    private final Date endTime;

    public CustomPhoneLineFeedbackRequestBody(Token authenticityToken, String callUUID, int rating, String message, Date endTime) {
        this.authenticityToken = authenticityToken;
        this.callUUID = callUUID;
        this.rating = rating;
        this.message = message;
        this.endTime = endTime;
    }

    @Override
    public JsonObject toJson() {
        // Turns milliseconds into whole epoch seconds, dropping the remainder, so 1700000000999 ms
        // gives 1700000000. A null endTime throws here.
        long callEndTimeInSec = endTime.getTime() / 1000;
        JsonObject res = new JsonObject();
        // The token is sent in the form its toString returns.
        res.addProperty("authenticityToken", authenticityToken.toString());
        res.addProperty("callUUID", callUUID);
        res.addProperty("rating", rating);
        res.addProperty("message", message);
        res.addProperty("endTime", callEndTimeInSec);
        return res;
    }
}
