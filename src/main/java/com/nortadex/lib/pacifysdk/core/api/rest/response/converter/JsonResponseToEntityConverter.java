/*
 * Contract for turning a wrapped HTTP response into an entity of type E, reporting failures as
 * RestApiException.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.converter;

import com.nortadex.lib.pacifysdk.core.api.rest.exception.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

public interface JsonResponseToEntityConverter<E> {

    E fromJsonToEntity(final ResponseWrapper responseWrapper) throws RestApiException;
}
