/*
 * Builds the JSON body reporting that a phone call ended. It carries the authenticity token, the
 * call identifier, a numeric reason code, a details string and the end time in whole epoch
 * seconds. Values are stored unchecked and only converted when toJson runs.
 */
package com.nortadex.pacify.framework.core.model;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import java.util.Date;

public class PhoneCallEndRequestBody implements JsonSerializable {

    private final Token authenticityToken;

    private final String callUUID;

    private final int reason;

    private final String details;

    private final Date endTime;

    public PhoneCallEndRequestBody(final Token authenticityToken,
                                   final String callUUID,
                                   final int reason,
                                   final String details,
                                   final Date endTime) {
        this.authenticityToken = authenticityToken;
        this.callUUID = callUUID;
        this.reason = reason;
        this.details = details;
        this.endTime = endTime;
    }

    @Override
    public JsonObject toJson() {
        // Dividing milliseconds by 1000 truncates, so 12,345 ms is sent as 12. A null end time
        // fails here, before any property is added.
        final long callEndTimeInSec = endTime.getTime() / 1000L;
        final JsonObject res = new JsonObject();

        res.addProperty("authenticityToken", authenticityToken.toString());
        res.addProperty("callUUID", callUUID);
        res.addProperty("reason", reason);
        res.addProperty("details", details);
        res.addProperty("endTime", callEndTimeInSec);

        return res;
    }
}
