package com.nortadex.pacify.framework.core.api;

/**
 * The app lacks device permissions that the requested operation needs; the message names them.
 */
public final class PermissionsRequiredException extends Exception {

    public PermissionsRequiredException(String message) {
        super(message);
    }
}
