/*
 * Maps a fixed set of HTTP status numbers to enum constants and back; fromIntCode scans values()
 * in declaration order and returns the constant whose number is equal, or absent when none
 * matches.
 */
package com.nortadex.pacify.framework.core.api.rest.response.errorhandler;

import com.nortadex.pacify.framework.core.func.Optional;

public enum HttpStatusCode {
    Ok(200),
    BadRequest(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    InternalServiceError(500),

    /**
     * This is an undefined error code. Use it as a fallback.
     */
    Unknown(Integer.MIN_VALUE);

    private final int intCode;

    HttpStatusCode(int intCode) {
        this.intCode = intCode;
    }

    public static Optional<HttpStatusCode> fromIntCode(int intCode) {
        for (HttpStatusCode statusCode : HttpStatusCode.values()) {
            if (statusCode.intCode == intCode) {
                return Optional.of(statusCode);
            }
        }
        // For example, 302 matches no constant and yields absent rather than Unknown, so callers
        // pick any fallback themselves.
        return Optional.absent();
    }

    public int toIntCode() {
        return this.intCode;
    }

}
