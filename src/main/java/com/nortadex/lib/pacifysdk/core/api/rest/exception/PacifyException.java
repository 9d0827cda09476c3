package com.nortadex.lib.pacifysdk.core.api.rest.exception;

import com.nortadex.lib.pacifysdk.core.func.Optional;

/**
 * This class is a root for all exceptions thrown because of invalid API call.
 */
public abstract class PacifyException extends Exception {

    /**
     * Narrows origin to PacifyException when it is one, otherwise yields absent.
     */
    public static Optional<PacifyException> as(Throwable origin) {
        return Optional.of(origin).toType(PacifyException.class);
    }

    protected PacifyException(String message) {
        super(message);
    }

    protected PacifyException(String message, Throwable cause) {
        super(message, cause);
    }

    protected PacifyException(Throwable cause) {
        super(cause);
    }

    /**
     * Subclasses supply the text meant for display to the user.
     */
    public abstract String getErrorMessage();
}
