/*
 * Builds a PacifyRequestException from an API error JSON object and lets callers recover that
 * exception, or its SdkErrorCode, from any Throwable. fromErrorJson reads the message, type and
 * code keys into a private ErrorObject, and the ErrorObject's message becomes the exception
 * message. The static helpers cast through Optional.toType and fall back to SdkErrorCode.Unknown
 * when the Throwable is not this type.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.exception;

import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.SdkErrorCode;
import com.nortadex.lib.pacifysdk.core.func.Function1;
import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.core.model.JsonUtils;

import java.util.Arrays;
import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Exception thrown for invalid Request, API returns error as json
 */
public final class PacifyRequestException extends PacifyException {

    /**
     * Holds the parsed error fields. Its string getters turn null into "" via defaultString, but
     * the error code is returned exactly as stored.
     */
    private static final class ErrorObject {
        private static final String MESSAGE_KEY = "message";
        private static final String TYPE_KEY = "type";
        private static final String CODE_KEY = "code";

        private final String errorMessage;
        private final String errorType;
        private final SdkErrorCode errorCode;

        private ErrorObject(String errorMessage, String errorType, SdkErrorCode errorCode) {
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

        SdkErrorCode getErrorCode() {
            return errorCode;
        }

        @Override
        public String toString() {
            return getErrorMessage();
        }
    }

    /**
     * Tries to convert given {@link Throwable} into {@link PacifyRequestException}.
     * @param origin - origin throwable to cast
     * @return {@link PacifyRequestException} if possible, {@link Optional#absent()} otherwise
     */
    public static Optional<PacifyRequestException> fromThrowable(Throwable origin) {
        return Optional.of(origin).toType(PacifyRequestException.class);
    }

    /**
     * Extracts {@link SdkErrorCode} from {@link Throwable} if possible, returns {@link SdkErrorCode#Unknown}
     * in case if given {@link Throwable} is not of type {@link PacifyRequestException}
     * @param origin - origin {@link Throwable}
     * @return {@link SdkErrorCode} or {@link SdkErrorCode#Unknown} otherwise
     */
    public static SdkErrorCode extractErrorCode(Throwable origin) {
        // Any Throwable that is not a PacifyRequestException maps to Unknown, so callers get a
        // code without checking the type first.
        return fromThrowable(origin)
                .map(new Function1<PacifyRequestException, SdkErrorCode>() {
                    @Override
                    public SdkErrorCode call(PacifyRequestException input) {
                        return input.getErrorCode();
                    }
                })
                .or(SdkErrorCode.Unknown);
    }

    /**
     * The codes are copied into an EnumSet, so duplicates collapse; with no codes passed the set
     * is empty and the result is false. Because non-matching throwables extract Unknown,
     * isOfSdkErrorCode(new IOException(), SdkErrorCode.Unknown) is true.
     */
    public static boolean isOfSdkErrorCode(Throwable origin, SdkErrorCode... errorCodes) {
        EnumSet<SdkErrorCode> errorCodesToCheck = EnumSet.noneOf(SdkErrorCode.class);
        errorCodesToCheck.addAll(Arrays.asList(errorCodes));
        return errorCodesToCheck.contains(extractErrorCode(origin));
    }

    public static Optional<PacifyRequestException> fromErrorJson(JsonObject jsonObject) {
        // Only an object with none of the three keys is rejected. Any single key is enough, and
        // the missing ones become "", so {"code":"x"} gives message "" and type "".
        if (!jsonObject.has(ErrorObject.MESSAGE_KEY) && !jsonObject.has(ErrorObject.TYPE_KEY) &&
                !jsonObject.has(ErrorObject.CODE_KEY)) {
            return Optional.absent();
        }

        String message = JsonUtils.getAsString(jsonObject, ErrorObject.MESSAGE_KEY).or("");
        String type = JsonUtils.getAsString(jsonObject, ErrorObject.TYPE_KEY).or("");
        String code = JsonUtils.getAsString(jsonObject, ErrorObject.CODE_KEY).or("");

        // The code string, which may be "", is resolved by SdkErrorCode.fromCode; what an
        // unrecognised or empty code maps to is decided there.
        ErrorObject errorObject = new ErrorObject(message, type, SdkErrorCode.fromCode(code));
        return Optional.of(new PacifyRequestException(errorObject));
    }

    private final ErrorObject errorObject;

    public PacifyRequestException(ErrorObject errorObject) {
        // Uses the defaulted message, so the exception's getMessage() is "" rather than null when
        // the JSON had no message.
        super(errorObject.getErrorMessage());
        this.errorObject = errorObject;
    }

    public String getErrorType() {
        return errorObject.getErrorType();
    }

    public SdkErrorCode getErrorCode() {
        return errorObject.getErrorCode();
    }

    /**
     * Returns the same text as getMessage(), taken from the ErrorObject rather than from
     * Throwable's stored message.
     */
    @Override
    public String getErrorMessage() {
        return errorObject.getErrorMessage();
    }
}
