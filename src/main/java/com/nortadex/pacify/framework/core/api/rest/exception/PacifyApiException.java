/*
 * Abstract base extended by PacifyApiRubyV2Exception and PacifyApiRubyV3Exception, each built from
 * an error response body; its static helpers let callers test any Throwable for this type.
 */
package com.nortadex.pacify.framework.core.api.rest.exception;

import com.nortadex.pacify.framework.core.func.Optional;

import okhttp3.Request;

public abstract class PacifyApiException extends RestApiException {

    public static Optional<PacifyApiException> as(Throwable origin) {
        return Optional.of(origin).toType(PacifyApiException.class);
    }

    /**
     * True exactly when as(origin) yields a present value.
     */
    public static boolean isPacifyError(Throwable origin) {
        return as(origin).isPresent();
    }

    public PacifyApiException(Request request, String message) {
        super(request, message);
    }

    public PacifyApiException(Request request, String message, Throwable cause) {
        super(request, message, cause);
    }

    public PacifyApiException(Request request, Throwable cause) {
        super(request, cause);
    }

}
