/*
 * Converter that deserializes the response body's JSON object into a fixed entity class using the
 * supplied Gson instance.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.converter;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.core.api.rest.exception.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

public final class JsonResponseToEntityConverterUsingGson<E> implements JsonResponseToEntityConverter<E> {

    private final Gson gson;
    /**
     * Target type handed to Gson, needed because E is erased at runtime.
     */
    private final Class<E> entityClass;

    public JsonResponseToEntityConverterUsingGson(
            final Gson gson,
            final Class<E> entityClass
    ) {
        this.gson = gson;
        this.entityClass = entityClass;
    }

    @Override
    public E fromJsonToEntity(final ResponseWrapper responseWrapper) throws RestApiException {
        // Any exception from reading the body or from Gson is wrapped in RestApiException, so
        // callers see one checked failure type.
        try {
            return gson.fromJson(
                    responseWrapper.bodyToJsonObject(),
                    entityClass
            );
        } catch (final Exception ex) {
            throw new RestApiException(ex);
        }
    }
}
