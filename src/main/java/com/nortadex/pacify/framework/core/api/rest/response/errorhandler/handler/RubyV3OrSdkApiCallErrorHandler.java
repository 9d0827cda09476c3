package com.nortadex.pacify.framework.core.api.rest.response.errorhandler.handler;

import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiRubyV3Exception;
import com.nortadex.pacify.framework.core.api.rest.exception.ResponseParseException;
import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.HttpStatusCode;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

import java.util.EnumSet;
import java.util.Set;

/**
 * Api call error handler for rubyV3, Sdk and Sls api services.
 */
final class RubyV3OrSdkApiCallErrorHandler implements ApiCallErrorHandler {
    /**
     * Only these five statuses trigger error parsing. A 200 or any other code returns absent
     * without reading the body.
     */
    private final Set<HttpStatusCode> codesToHandle = EnumSet.of(
            HttpStatusCode.BadRequest,
            HttpStatusCode.Unauthorized,
            HttpStatusCode.Forbidden,
            HttpStatusCode.NotFound,
            HttpStatusCode.InternalServiceError);

    @Override
    public Optional<? extends RestApiException> extractErrorFromResponse(ResponseWrapper response) {
        // A missing or unmapped status code becomes Unknown. Unknown is not in codesToHandle, so
        // such responses are never parsed as errors.
        HttpStatusCode responseCode = response.getResponseCode().or(HttpStatusCode.Unknown);
        if (!this.codesToHandle.contains(responseCode)) {
            return Optional.absent();
        }

        try {
            // A body that doesn't match the error format yields absent, even for a 4xx or 5xx
            // status.
            return PacifyApiRubyV3Exception.fromErrorResponse(response);
        } catch (ResponseParseException cantParseError) {
            // it means that the response is not in the expected format,
            // ignore this because we still can handle it as response with an arbitrary data
        }

        return Optional.absent();
    }
}
