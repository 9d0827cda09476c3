/*
 * Final RestApiException subtype built from a message and cause, without a Request.
 */
package com.nortadex.pacify.framework.core.api.rest.exception;

public final class RequestTimeoutException extends RestApiException {

    public RequestTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
