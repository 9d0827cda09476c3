/*
 * Fetches the organization's subscription plans from the SdkV1 SUBSCRIPTION_PLANS endpoint with a
 * GET whose query carries the API key from construction and the current language code.
 * SubscriptionPlansJsonResponseToEntityConverter turns the JSON array body into SubscriptionPlan
 * objects, delivered through a Single.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.converter.SubscriptionPlansJsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.SdkEndpoints;
import com.nortadex.pacify.framework.core.api.rest.QueryParams;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.interactor.SingleUseCase;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * execute ignores its Void argument; null is the only value a Void can hold, so callers pass null.
 */
public final class GetSubscriptionPlansUseCase implements SingleUseCase<Void, List<SubscriptionPlan>> {

    private final PacifyHttpClient httpClient;
    /**
     * Organization key sent as the apiKey query parameter.
     */
    private final Token organizationApiKey;

    public GetSubscriptionPlansUseCase(PacifyHttpClient httpClient, Token organizationApiKey) {
        this.httpClient = httpClient;
        this.organizationApiKey = organizationApiKey;
    }

    @Override
    public Single<List<SubscriptionPlan>> execute(Void param) {
        // The language code is read from the Sdk singleton at each call, so plans follow the
        // language in effect then.
        final QueryParams queryParams = QueryParams.builder()
                .addParam("apiKey", organizationApiKey.toString())
                .addParam("lang", Sdk.getInstance().getLanguageManager().getCurrentLanguage().getLanguageCode())
                .build();

        // subscribeOn puts the request on the IO scheduler.
        return httpClient.get(
                ApiService.SdkV1,
                SdkEndpoints.SUBSCRIPTION_PLANS,
                queryParams,
                new SubscriptionPlansJsonResponseToEntityConverter()
        )
                .subscribeOn(Schedulers.io());
    }
}
