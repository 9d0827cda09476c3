/*
 * Contract for turning a wrapped HTTP response into a value of type E. RestGateway emits the
 * result through onSuccess, and a thrown RestApiException becomes the subscriber's error.
 */
package com.nortadex.lib.pacifysdk.core.serializer;

import com.nortadex.lib.pacifysdk.core.api.rest.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

public interface ResponseJsonConverter<E> {

    E fromJson(final ResponseWrapper responseWrapper) throws RestApiException;
}
