package com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler;

import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

/**
 * Returns the exception to raise for an error response, or absent when the response is not
 * recognised.
 */
public interface ApiCallErrorHandler {

    Optional<? extends Throwable> handleErrorResponse(ResponseWrapper responseWrapper);
}
