package com.nortadex.pacify.framework.core.api.rest.exception;

/**
 * Thrown when a response body can't be read in the expected form.
 */
public class ResponseParseException extends RestApiException {

    public ResponseParseException(String message) {
        super(message);
    }

    public ResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
