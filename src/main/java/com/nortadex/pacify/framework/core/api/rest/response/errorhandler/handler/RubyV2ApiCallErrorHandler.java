package com.nortadex.pacify.framework.core.api.rest.response.errorhandler.handler;

import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiRubyV2Exception;
import com.nortadex.pacify.framework.core.api.rest.exception.ResponseParseException;
import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

/**
 * Api call error handler for rubyV2 api service.
 */
final class RubyV2ApiCallErrorHandler implements ApiCallErrorHandler {
    @Override
    public Optional<? extends RestApiException> extractErrorFromResponse(ResponseWrapper response) {
        try {
            // Unlike the RubyV3 handler, this handler does no status-code filtering. Any response
            // is tried as an error body, and a parse failure yields absent.
            return PacifyApiRubyV2Exception.fromErrorResponse(response);
        } catch (ResponseParseException cantParseError) {
            // it means that the response is not in the expected format,
            // ignore this because we still can handle it as response with an arbitrary data
        }

        return Optional.absent();
    }
}
