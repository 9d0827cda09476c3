package com.nortadex.pacify.framework.core.api.rest.response.converter;

import com.google.gson.Gson;
import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;

/**
 * Converting {@link ResponseWrapper} with json data to entity using {@link Gson} library.
 */
public final class JsonResponseToEntityConverterUsingGson<E> implements JsonResponseToEntityConverter<E> {
    private final Gson gson;
    /**
     * A plain Class cannot carry type arguments, so a generic E such as a List loses its element
     * type here.
     */
    private final Class<E> entityClass;

    /**
     * Creates new instance of converter.
     */
    public JsonResponseToEntityConverterUsingGson(Gson gson, Class<E> entityClass) {
        this.gson = gson;
        this.entityClass = entityClass;
    }

    /**
     * Converts {@link ResponseWrapper} with json data to entity using {@link Gson} library.
     * @param responseWrapper response for translation
     * @return instance of {@link E} as result
     */
    @Override
    public E fromJsonToEntity(ResponseWrapper responseWrapper) throws RestApiException {
        try {
            return this.gson.fromJson(responseWrapper.bodyToJsonObject(), this.entityClass);
        } catch (Exception ex) {
            // Any failure, including a runtime exception from Gson, is rethrown as a
            // RestApiException tied to the originating request, so callers catch one type.
            throw new RestApiException(responseWrapper.getRequest(), ex);
        }
    }
}
