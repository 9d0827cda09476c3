/*
 * Final RestApiException subtype that keeps the okhttp3 Request involved and passes a message, a
 * cause, or both straight to the superclass.
 */
package com.nortadex.pacify.framework.core.api.rest.exception;

import okhttp3.Request;

public final class NoNetworkException extends RestApiException {

    public NoNetworkException(Request request, String message) {
        super(request, message);
    }

    public NoNetworkException(Request request, String message, Throwable cause) {
        super(request, message, cause);
    }

    public NoNetworkException(Request request, Throwable cause) {
        super(request, cause);
    }
}
