/*
 * A decorator that checks the body's "success" flag before handing the response to another
 * converter. When success is true, origin's result is returned unchanged. When it is false or the
 * key is missing, a ResponseParseException is raised and re-thrown as RestApiException. Failure
 * messages carry the body's status_code and message when both can be read.
 */
package com.nortadex.lib.pacifysdk.core.serializer;

import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.core.api.rest.ResponseParseException;
import com.nortadex.lib.pacifysdk.core.api.rest.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

public final class SuccessJsonResponseConverter<T> implements ResponseJsonConverter<T> {

    private static final String SUCCESS_JSON_KEY = "success";
    private static final String MESSAGE_JSON_KEY = "message";
    private static final String STATUS_CODE_JSON_KEY = "status_code";

    /**
     * The converter that produces the actual value once the success check passes.
     */
    private final ResponseJsonConverter<T> origin;

    public SuccessJsonResponseConverter(final ResponseJsonConverter<T> origin) {
        this.origin = origin;
    }

    @Override
    public T fromJson(final ResponseWrapper responseWrapper) throws RestApiException {
        try {
            // The body is parsed here and again inside origin.
            ensureResponseSuccess(responseWrapper.bodyToJsonObject());
            return origin.fromJson(responseWrapper);
        } catch (ResponseParseException ex) {
            throw new RestApiException(ex);
        }
    }

    private void ensureResponseSuccess(final JsonObject json) throws ResponseParseException {
        if (!json.has(SUCCESS_JSON_KEY)) {
            throw new ResponseParseException("Response doesn't include \"" + SUCCESS_JSON_KEY + "\" key " + json.toString());
        }

        // A value that Gson cannot read as a boolean throws a runtime exception that this method
        // does not convert.
        final boolean isSuccess = json.get(SUCCESS_JSON_KEY).getAsBoolean();

        if (!isSuccess) {
            // A missing or unreadable key fails as ResponseParseException too.
            int statusCode;
            String message;
            try {
                statusCode = json.get(STATUS_CODE_JSON_KEY).getAsInt();
                // Example: {"success":false,"status_code":401,"message":"denied"} fails with
                // "Server responded with status code [401], and message [denied]".
                message = json.get(MESSAGE_JSON_KEY).getAsString();
            } catch (RuntimeException e) {
                throw new ResponseParseException("Server responded with failure " + json, e);
            }
            throw new ResponseParseException("Server responded with status code [" +
                statusCode + "], and message [" + message + "]");
        }
    }

}
