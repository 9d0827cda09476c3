package com.nortadex.pacify.framework.core.api.rest.exception;

import okhttp3.Request;

/**
 * Root of the exceptions thrown for a failed API call. Keeps the request it relates to, where
 * one is given.
 */
public class RestApiException extends Exception {

    private final Request request;

    public RestApiException(Request request, String message) {
        super(message);
        this.request = request;
    }

    public RestApiException(Request request, String message, Throwable cause) {
        super(message, cause);
        this.request = request;
    }

    public RestApiException(Request request, Throwable cause) {
        super(cause);
        this.request = request;
    }

    public RestApiException(String message) {
        this(null, message);
    }

    public RestApiException(String message, Throwable cause) {
        this(null, message, cause);
    }

    /**
     * Null when the exception was built without a request.
     */
    public Request getRequest() {
        return request;
    }
}
