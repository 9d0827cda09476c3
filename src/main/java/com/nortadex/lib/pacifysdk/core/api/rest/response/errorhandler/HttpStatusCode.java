/*
 * Small set of HTTP status codes with their numbers, looked up by linear scan.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler;

import com.nortadex.lib.pacifysdk.core.func.Optional;

public enum HttpStatusCode {

    @SuppressWarnings("unused")
    Ok(200),
    BadRequest(400),
    Forbidden(403),
    NotFound(404),
    InternalServiceError(500),
    /**
     * Integer.MIN_VALUE is no real status, so fromIntCode returns Unknown only when asked for that
     * exact value.
     */
    Unknown(Integer.MIN_VALUE);

    private final int intCode;

    HttpStatusCode(final int intCode) {
        this.intCode = intCode;
    }

    /**
     * Returns absent for codes not listed, e.g. 401 or 302, rather than Unknown.
     */
    public static Optional<HttpStatusCode> fromIntCode(final int intCode) {
        for (final HttpStatusCode statusCode : HttpStatusCode.values()) {
            if (statusCode.intCode == intCode) {
                return Optional.of(statusCode);
            }
        }
        return Optional.absent();
    }

    @SuppressWarnings("unused")
    public int toIntCode() {
        return intCode;
    }
}
