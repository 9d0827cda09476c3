/*
 * Parses a response body as a JSON object with TaxRate.fromJson and narrows the result to TaxRate.
 * An empty result, or any exception along the way, reaches the caller as a RestApiException bound
 * to the request.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;
import com.nortadex.pacify.framework.core.model.TaxRate;

public class TaxRateJsonResponseToEntityConverter implements JsonResponseToEntityConverter<TaxRate> {

    @Override
    public TaxRate fromJsonToEntity(ResponseWrapper responseWrapper) throws RestApiException {
        try {
            return TaxRate.fromJson(responseWrapper.bodyToJsonObject())
                    .toType(TaxRate.class)
                    .getOrThrow(new RestApiException(responseWrapper.getRequest(), "Could not parse taxRate json response " + responseWrapper.bodyToJsonObject()));
        } catch (Exception e) {
            // Also catches the exception passed to getOrThrow, so parse failures arrive as the
            // cause of a second RestApiException.
            throw new RestApiException(responseWrapper.getRequest(), e);
        }
    }
}
