package com.nortadex.pacify.framework.core.api.rest.response.converter;

import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

/**
 * Ignores the response body entirely; each call returns a new, distinct Object whatever the
 * response contains.
 */
public final class DummyJsonResponseToEntityConverter implements JsonResponseToEntityConverter<Object> {
    /**
     * @param responseWrapper response for conversion
     * @return new instance of {@link Object}  as result
     * @throws RestApiException
     */
    @Override
    public Object fromJsonToEntity(ResponseWrapper responseWrapper) throws RestApiException {
        return new Object();
    }
}
