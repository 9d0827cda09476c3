/*
 * Converter that ignores the wrapped response entirely and returns a fresh Object, so it never
 * reads the body and never throws.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.converter;

import com.nortadex.lib.pacifysdk.core.api.rest.exception.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

/**
 * Always return new Object()
 */
public final class DummyJsonResponseToEntityConverter implements JsonResponseToEntityConverter<Object> {

    @Override
    public Object fromJsonToEntity(final ResponseWrapper responseWrapper) throws RestApiException {
        return new Object();
    }
}
