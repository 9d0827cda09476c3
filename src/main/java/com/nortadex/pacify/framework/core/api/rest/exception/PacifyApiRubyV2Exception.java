/*
 * Turns a version-2 style error body into an exception carrying its message and numeric status
 * code. fromErrorResponse parses the body, accepts it only when it reports failure and carries a
 * message or a status code, and fills a private ErrorObject that the private constructor stores.
 * getMessage then reads from that object.
 */
package com.nortadex.pacify.framework.core.api.rest.exception;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.JsonUtils;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unused")
public final class PacifyApiRubyV2Exception extends PacifyApiException {

    private final ErrorObject errorObject;

    private static final class ErrorObject {

        static final String MESSAGE_JSON_KEY = "message";
        static final String SUCCESS_JSON_KEY = "success";
        static final String STATUS_CODE_JSON_KEY = "status_code";

        /**
         * Stored when the body has no status_code, so a real code can be told apart from a missing
         * one.
         */
        static final int UNDEFINED_ERROR_STATUS_CODE = Integer.MIN_VALUE;

        private final String errorMessage;
        private final int statusCode;

        private ErrorObject(int statusCode, String errorMessage) {

            this.statusCode = statusCode;
            this.errorMessage = errorMessage;
        }

        String getErrorMessage() {
            return StringUtils.defaultString(errorMessage);
        }

        int getStatusCode() {
            return statusCode;
        }

        @Override
        public String toString() {
            return getErrorMessage();
        }
    }

    public static Optional<PacifyApiRubyV2Exception> fromErrorResponse(
            ResponseWrapper errorResponse) throws ResponseParseException {

        final JsonObject json = errorResponse.bodyToJsonObject();
        // Example: {"success":false,"message":"Bad token"} passes with status code
        // Integer.MIN_VALUE, while a body with success true, or with neither message nor
        // status_code, yields absent instead of an exception.
        if (!isFailureResponse(json) || !(json.has(ErrorObject.MESSAGE_JSON_KEY)
                || json.has(ErrorObject.STATUS_CODE_JSON_KEY))) {
            return Optional.absent();
        }

        final String message = JsonUtils.getAsString(json, ErrorObject.MESSAGE_JSON_KEY)
                .or(StringUtils.EMPTY);

        final int statusCode = JsonUtils.getAsInt(json, ErrorObject.STATUS_CODE_JSON_KEY)
                .or(ErrorObject.UNDEFINED_ERROR_STATUS_CODE);

        final ErrorObject errorObject = new ErrorObject(statusCode, message);

        return Optional.of(new PacifyApiRubyV2Exception(errorResponse, errorObject));
    }

    /**
     * A missing success key counts as failure, so bodies without the flag still go on to the
     * message and status_code check.
     */
    private static boolean isFailureResponse(JsonObject responseJson) {

        final Optional<Boolean> isSuccessWrapper =
                JsonUtils.getAsBoolean(responseJson, ErrorObject.SUCCESS_JSON_KEY);

        return isSuccessWrapper.isAbsent() || !isSuccessWrapper.get();
    }

    /**
     * Private, so instances come only from fromErrorResponse; the request is taken from the
     * wrapped response.
     */
    private PacifyApiRubyV2Exception(ResponseWrapper errorResponse, ErrorObject errorObject) {
        super(errorResponse.getRequest(), errorObject.getErrorMessage());
        this.errorObject = errorObject;
    }

    /**
     * Reads from ErrorObject, which maps a null message to an empty string.
     */
    @Override
    public String getMessage() {
        return errorObject.getErrorMessage();
    }

}
