package com.nortadex.pacify.framework.core.api.rest.response.converter;

import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

/**
 * A converter contract which describes an only one way of how to represents Json data in form {@link ResponseWrapper}
 * as an {@link E} instance with {@link #fromJsonToEntity(ResponseWrapper)}.
 *
 * @param <E> a type to which data in json format will be translated
 */
public interface JsonResponseToEntityConverter<E> {
    /**
     * A contract how to convert {@link ResponseWrapper} into an entity with value {@link E}.
     * @param responseWrapper response for translation
     * @return instance of {@link E} as result
     * @throws RestApiException
     */
    E fromJsonToEntity(ResponseWrapper responseWrapper) throws RestApiException;
}
