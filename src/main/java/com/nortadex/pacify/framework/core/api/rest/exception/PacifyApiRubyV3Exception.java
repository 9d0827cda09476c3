/*
 * Builds an exception from a version-3 style error body holding message, type and code, and lets
 * callers test any Throwable for given error codes. fromErrorResponse parses the body into a
 * private ErrorObject, converting the code string with PacifyErrorCode.fromCode, and the private
 * constructor keeps that object for the getters. isOfErrorCode works on arbitrary throwables by
 * narrowing them to this class first and treating any other throwable as PacifyErrorCode.Unknown.
 */
package com.nortadex.pacify.framework.core.api.rest.exception;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.PacifyErrorCode;
import com.nortadex.pacify.framework.core.func.Function0;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.JsonUtils;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

import java.util.Arrays;
import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({"unused", "MismatchedQueryAndUpdateOfCollection"})
public final class PacifyApiRubyV3Exception extends PacifyApiException {

    private final ErrorObject errorObject;

    private static final class ErrorObject {

        private static final String MESSAGE_KEY = "message";
        private static final String TYPE_KEY = "type";
        private static final String CODE_KEY = "code";
        private static final String ERROR_CODE_KEY = "error_code";

        private final String errorMessage;
        private final String errorType;
        private final PacifyErrorCode errorCode;

        private ErrorObject(String errorMessage, String errorType, PacifyErrorCode errorCode) {

            this.errorMessage = errorMessage;
            this.errorType = errorType;
            this.errorCode = errorCode;
        }

        String getErrorMessage() {
            return StringUtils.defaultString(errorMessage);
        }

        String getErrorType() {
            return StringUtils.defaultString(errorType);
        }

        PacifyErrorCode getErrorCode() {
            return errorCode;
        }

        @Override
        public String toString() {
            return getErrorMessage();
        }
    }

    private static Optional<PacifyApiRubyV3Exception> fromThrowable(Throwable origin) {
        return Optional.of(origin).toType(PacifyApiRubyV3Exception.class);
    }

    // A throwable that is not a PacifyApiRubyV3Exception maps to PacifyErrorCode.Unknown, so
    // callers need no type check first.
    private static PacifyErrorCode extractErrorCode(Throwable origin) {
        return fromThrowable(origin)
                .map(new Function1<PacifyApiRubyV3Exception, PacifyErrorCode>() {
                    @Override
                    public PacifyErrorCode call(PacifyApiRubyV3Exception input) {
                        return input.getErrorCode();
                    }
                })
                .or(PacifyErrorCode.Unknown);
    }

    // Matches when the extracted code is among errorCodes; duplicates collapse in the EnumSet and
    // an empty list gives false. Example: isOfErrorCode(new IOException(),
    // PacifyErrorCode.Unknown) is true, because any non-V3 throwable counts as Unknown.
    public static boolean isOfErrorCode(Throwable origin, PacifyErrorCode... errorCodes) {
        final EnumSet<PacifyErrorCode> errorCodesToCheck = EnumSet.noneOf(PacifyErrorCode.class);
        errorCodesToCheck.addAll(Arrays.asList(errorCodes));

        return errorCodesToCheck.contains(extractErrorCode(origin));
    }

    public static Optional<PacifyApiRubyV3Exception> fromErrorResponse(
            final ResponseWrapper errorResponse) throws ResponseParseException {

        final JsonObject json = errorResponse.bodyToJsonObject();
        // Only message, type and code are checked here, so a body holding just error_code yields
        // absent; unlike the V2 parser there is no success flag check.
        if (!(json.has(ErrorObject.MESSAGE_KEY) || json.has(ErrorObject.TYPE_KEY)
                || json.has(ErrorObject.CODE_KEY))) {

            return Optional.absent();
        }

        final String message = JsonUtils.getAsString(json, ErrorObject.MESSAGE_KEY).or(StringUtils.EMPTY);
        final String type = JsonUtils.getAsString(json, ErrorObject.TYPE_KEY).or(StringUtils.EMPTY);
        // The code key wins and error_code is read only when code is missing. Example:
        // {"message":"Expired","error_code":"E1"} gives code E1, and a body with neither key
        // passes an empty string to fromCode.
        final String code = JsonUtils.getAsString(json, ErrorObject.CODE_KEY)
                .onAbsentReturn(new Function0<Optional<String>>() {
                    @Override
                    public Optional<String> call() {
                        return JsonUtils.getAsString(json, ErrorObject.ERROR_CODE_KEY);
                    }
                })
                .or(StringUtils.EMPTY);

        final ErrorObject errorObject = new ErrorObject(message, type, PacifyErrorCode.fromCode(code));

        return Optional.of(new PacifyApiRubyV3Exception(errorResponse, errorObject));
    }

    // Private, so instances come only from fromErrorResponse; the request comes from the wrapped
    // response.
    private PacifyApiRubyV3Exception(ResponseWrapper errorResponse, ErrorObject errorObject) {
        super(errorResponse.getRequest(), errorObject.getErrorMessage());
        this.errorObject = errorObject;
    }

    public String getErrorType() {
        return errorObject.getErrorType();
    }

    public PacifyErrorCode getErrorCode() {
        return errorObject.getErrorCode();
    }

    // Identity comparison is enough because PacifyErrorCode is an enum, as the EnumSet above
    // requires.
    public boolean isErrorCode(PacifyErrorCode what) {
        return getErrorCode() == what;
    }

    // Returns the stored message, with null mapped to an empty string by ErrorObject.
    @Override
    public String getMessage() {
        return errorObject.getErrorMessage();
    }

}
