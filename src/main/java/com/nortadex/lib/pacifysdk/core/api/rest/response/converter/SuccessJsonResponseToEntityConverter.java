/*
 * Decorator that checks the response's "success" flag before delegating to another converter. The
 * body is read here for the check and the delegate then receives the whole wrapper, so a false or
 * missing flag stops conversion before the delegate runs. ResponseParseException from the check is
 * rethrown as RestApiException.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.converter;

import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.core.api.rest.exception.ResponseParseException;
import com.nortadex.lib.pacifysdk.core.api.rest.exception.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

public final class SuccessJsonResponseToEntityConverter<T> implements JsonResponseToEntityConverter<T> {

    private static final String SUCCESS_JSON_KEY = "success";
    private static final String MESSAGE_JSON_KEY = "message";
    private static final String STATUS_CODE_JSON_KEY = "status_code";

    private final JsonResponseToEntityConverter<T> origin;

    public SuccessJsonResponseToEntityConverter(
            final JsonResponseToEntityConverter<T> origin
    ) {
        this.origin = origin;
    }

    @Override
    public T fromJsonToEntity(final ResponseWrapper responseWrapper) throws RestApiException {
        try {
            ensureResponseSuccess(responseWrapper.bodyToJsonObject());
            return origin.fromJsonToEntity(responseWrapper);
        } catch (final ResponseParseException e) {
            throw new RestApiException(e);
        }
    }

    /**
     * Passes when "success" is true; otherwise builds a message from "status_code" and "message",
     * e.g. status_code 403 with message "denied" gives "Server responded with status code [403],
     * and message [denied]".
     */
    private void ensureResponseSuccess(final JsonObject json) throws ResponseParseException {
        if (!json.has(SUCCESS_JSON_KEY)) {
            throw new ResponseParseException("Response doesn't include \"" + SUCCESS_JSON_KEY + "\" key " + json.toString());
        }

        final boolean isSuccess = json.get(SUCCESS_JSON_KEY).getAsBoolean();
        if (!isSuccess) {
            final int statusCode = json.get(STATUS_CODE_JSON_KEY).getAsInt();
            final String message = json.get(MESSAGE_JSON_KEY).getAsString();
            throw new ResponseParseException(
                    "Server responded with status code [" + statusCode + "]" +
                    ", and message [" + message + "]"
            );
        }
    }
}
