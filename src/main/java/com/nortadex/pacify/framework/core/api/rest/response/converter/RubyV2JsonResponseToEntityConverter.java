package com.nortadex.pacify.framework.core.api.rest.response.converter;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.api.rest.exception.ResponseParseException;
import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link JsonResponseToEntityConverter} which is able to parse Old version of API responses.
 *
 * @param <T> type of the entity to convert
 */
public final class RubyV2JsonResponseToEntityConverter<T> implements JsonResponseToEntityConverter<T> {
    private static final String SUCCESS_JSON_KEY = "success";
    private static final String MESSAGE_JSON_KEY = "message";
    private static final String STATUS_CODE_JSON_KEY = "status_code";

    private final String entityContentKey;
    private final JsonResponseToEntityConverter<T> origin;

    /**
     * Creates new instance of converter.
     *
     * @param entityContentKey key under which the entity-content of the response exists
     * @param origin           origin converter especially customized by developer
     */
    public RubyV2JsonResponseToEntityConverter(String entityContentKey, JsonResponseToEntityConverter<T> origin) {
        // A null, empty or whitespace-only key fails this check at construction.
        Preconditions.checkState(StringUtils.isNotBlank(entityContentKey));

        this.entityContentKey = entityContentKey;
        this.origin = origin;
    }

    @Override
    public T fromJsonToEntity(ResponseWrapper responseWrapper) throws RestApiException {
        try {
            JsonObject jsonBody = responseWrapper.bodyToJsonObject();
            // The success flag is checked first, so a failed call reports the server's status and
            // message rather than a missing content key.
            ensureResponseSuccessful(jsonBody);

            // origin receives only the value stored under entityContentKey, never the surrounding
            // success/message envelope.
            Optional<ResponseWrapper> response = responseWrapper.copyWithBodySubcontent(this.entityContentKey);
            if (response.isAbsent()) {
                throw new RestApiException(responseWrapper.getRequest(),
                        "Could not copy response with body's subcontent with key " + this.entityContentKey);
            }

            return this.origin.fromJsonToEntity(response.get());
        } catch (ResponseParseException e) {
            throw new RestApiException(responseWrapper.getRequest(), e);
        }
    }

    /**
     * Ensures that the response has a successful <code>success: true</code> attribute.
     *
     * @param json the json which we search for success flag
     */
    private void ensureResponseSuccessful(JsonObject json) throws ResponseParseException {
        if (!json.has(SUCCESS_JSON_KEY)) {
            throw new ResponseParseException("Response doesn't include \"" + SUCCESS_JSON_KEY + "\" key " + json.toString());
        }

        boolean isSuccess = json.get(SUCCESS_JSON_KEY).getAsBoolean();
        if (!isSuccess) {
            // When success is false, status_code and message are both read. For example,
            // {"success": false, "status_code": 401, "message": "x"} yields "Server responded with
            // status code [401], and message [x]". A missing or unreadable one fails the same way.
            int statusCode;
            String message;
            try {
                statusCode = json.get(STATUS_CODE_JSON_KEY).getAsInt();
                message = json.get(MESSAGE_JSON_KEY).getAsString();
            } catch (RuntimeException e) {
                throw new ResponseParseException("Server responded with failure " + json, e);
            }
            throw new ResponseParseException("Server responded with status code [" + statusCode + "], and message [" + message + "]");
        }
    }
}
