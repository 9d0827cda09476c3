/*
 * Ignores the response and always returns a new Object, never null. SuccessResponseValidator pairs
 * it with SuccessJsonResponseConverter so that only the success check decides.
 */
package com.nortadex.lib.pacifysdk.core.serializer;

import com.nortadex.lib.pacifysdk.core.api.rest.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

public final class DummyJsonConverter implements ResponseJsonConverter<Object> {

    @Override
    public Object fromJson(final ResponseWrapper responseWrapper) throws RestApiException {
        return new Object();
    }
}
