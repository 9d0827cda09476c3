/*
 * Reads the response body as a JSON object through ResponseWrapper and maps it onto entityClass
 * with the shared Gson. Because the catch takes Exception, a mapping failure such as a type
 * mismatch reaches the caller as a RestApiException.
 */
package com.nortadex.lib.pacifysdk.core.serializer;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.core.api.rest.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

public final class ResponseJsonConverterUsingGson<E> implements ResponseJsonConverter<E> {

    private final Gson gson;
    private final Class<E> entityClass;

    public ResponseJsonConverterUsingGson(final Gson gson, final Class<E> entityClass) {
        this.gson = gson;
        this.entityClass = entityClass;
    }

    @Override
    public E fromJson(final ResponseWrapper responseWrapper) throws RestApiException {

        try {
            return gson.fromJson(responseWrapper.bodyToJsonObject(), entityClass);
        } catch (Exception ex) {
            throw new RestApiException(ex);
        }
    }
}
