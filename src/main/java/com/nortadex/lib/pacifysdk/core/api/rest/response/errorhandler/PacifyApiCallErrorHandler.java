/*
 * Turns 400, 403, 404 and 500 responses into a PacifyRequestException built from the error JSON
 * body, and yields absent for any other status or an unparsable body.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler;

import com.nortadex.lib.pacifysdk.core.api.rest.exception.PacifyRequestException;
import com.nortadex.lib.pacifysdk.core.api.rest.exception.ResponseParseException;
import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

import java.util.EnumSet;
import java.util.Set;

public final class PacifyApiCallErrorHandler implements ApiCallErrorHandler {

    private final Set<HttpStatusCode> codesToHandle = EnumSet.of(
            HttpStatusCode.BadRequest,
            HttpStatusCode.Forbidden,
            HttpStatusCode.NotFound,
            HttpStatusCode.InternalServiceError
    );

    @Override
    public Optional<? extends Throwable> handleErrorResponse(final ResponseWrapper responseWrapper) {
        // An absent response code falls back to Unknown, which is outside the set, so such
        // responses are not handled.
        if (!codesToHandle.contains(responseWrapper.getResponseCode().or(HttpStatusCode.Unknown))) {
            return Optional.absent();
        }

        try {
            return PacifyRequestException.fromErrorJson(responseWrapper.bodyToJsonObject());
        } catch (final ResponseParseException ignored) {
            return Optional.absent();
        }
    }
}
