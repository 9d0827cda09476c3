/*
 * Holds the values that report a finished call and turns them into the JSON object sent to the
 * server. toJson dereferences the token and the reason, so a null for either fails only when the
 * body is serialised, not when it is built.
 */
package com.nortadex.pacify.framework.core.calls.video.entity;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.calls.video.CallEndReason;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

/**
 * Tells the server a call has ended; the reason goes as its numeric code.
 */
public final class EndVideoConferenceRequestBody implements JsonSerializable {

    private final Token authenticityToken;
    private final String callId;
    private final CallEndReason reason;

    public EndVideoConferenceRequestBody(Token authenticityToken, String callId, CallEndReason reason) {
        this.authenticityToken = authenticityToken;
        this.callId = callId;
        this.reason = reason;
    }

    @Override
    public JsonObject toJson() {
        JsonObject res = new JsonObject();
        res.addProperty("authenticityToken", authenticityToken.toString());
        res.addProperty("callId", callId);
        // The reason is sent as the number from getCode rather than as the object itself, so the
        // server sees only that code.
        res.addProperty("reason", reason.getCode());
        return res;
    }
}
