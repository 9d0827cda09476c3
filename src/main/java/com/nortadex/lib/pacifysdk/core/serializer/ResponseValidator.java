/*
 * Decides whether a wrapped response counts as success for RestGateway's Completable GET. True
 * completes it, false fails it with a RestApiException, and a thrown RestApiException fails it
 * with that exception. The three constants each give one fixed outcome without reading the
 * response.
 */
package com.nortadex.lib.pacifysdk.core.serializer;

import com.nortadex.lib.pacifysdk.core.api.rest.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

public interface ResponseValidator {

    ResponseValidator VALID = new ResponseValidator() {
        @Override
        public boolean validate(final ResponseWrapper responseWrapper) throws RestApiException {
            return true;
        }
    };

    ResponseValidator INVALID = new ResponseValidator() {
        @Override
        public boolean validate(final ResponseWrapper responseWrapper) throws RestApiException {
            return false;
        }
    };

    /**
     * The throw passes through RestGateway's finally block, which still closes the response before
     * the Completable fails.
     */
    ResponseValidator INVALID_WITH_EXCEPTION = new ResponseValidator() {
        @Override
        public boolean validate(final ResponseWrapper responseWrapper) throws RestApiException {
            throw new RestApiException("Response INVALID_WITH_EXCEPTION");
        }
    };

    boolean validate(final ResponseWrapper responseWrapper) throws RestApiException;
}
