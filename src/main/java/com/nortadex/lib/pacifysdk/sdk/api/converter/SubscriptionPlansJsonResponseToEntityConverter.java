/*
 * Converts a JSON array response body into a list of SubscriptionPlan objects via
 * SubscriptionPlan.plansFromJsonArray, used by GetSubscriptionPlansUseCase.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;

import java.util.List;

public final class SubscriptionPlansJsonResponseToEntityConverter implements JsonResponseToEntityConverter<List<SubscriptionPlan>> {

    @Override
    public List<SubscriptionPlan> fromJsonToEntity(ResponseWrapper responseWrapper) throws RestApiException {
        try {
            return SubscriptionPlan.plansFromJsonArray(responseWrapper.bodyToJsonArray());
        } catch (Exception e) {
            // Reading or parsing failures are rethrown as RestApiException carrying the request,
            // so callers handle a single exception type.
            throw new RestApiException(responseWrapper.getRequest(), e);
        }
    }

}
