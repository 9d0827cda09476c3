package com.nortadex.pacify.framework.core.api.rest.response.errorhandler.handler;

import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

/**
 * The implementations here return absent, never throw, when a response isn't recognised as a
 * parseable error.
 */
public interface ApiCallErrorHandler {
    /**
     * @param response response from server
     * @return Optional with RestApiException instance for given server response
     */
    Optional<? extends RestApiException> extractErrorFromResponse(ResponseWrapper response);
}
