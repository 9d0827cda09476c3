/*
 * Turns a response whose body is a JSON array into a list of Provider objects through
 * Provider.providersFromJsonArray; GetProvidersUseCase uses it for the providers endpoint.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.model.Provider;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

import java.util.List;

public class ProvidersJsonResponseToEntityConverter implements JsonResponseToEntityConverter<List<Provider>> {

    @Override
    public List<Provider> fromJsonToEntity(ResponseWrapper responseWrapper) throws RestApiException {
        try {
            return Provider.providersFromJsonArray(responseWrapper.bodyToJsonArray());
        } catch (Exception e) {
            // Any failure while reading the array or building providers reaches the caller as a
            // RestApiException that keeps the request and the original cause.
            throw new RestApiException(responseWrapper.getRequest(), e);
        }
    }

}
