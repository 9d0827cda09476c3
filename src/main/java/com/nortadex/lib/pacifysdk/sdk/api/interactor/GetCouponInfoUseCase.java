/*
 * Fetches coupon details from the SdkV1 COUPON_INFO endpoint using a GET with the organization API
 * key, the coupon text and the current language code as query parameters. The response is parsed
 * by a RegCodeJsonResponseToEntityConverter bound to the same coupon, so the returned RegCode is
 * resolved against it. The Sdk singleton and its language manager must be available when execute
 * is called.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.converter.RegCodeJsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.SdkEndpoints;
import com.nortadex.pacify.framework.core.api.rest.QueryParams;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.interactor.SingleUseCase;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.promocode.RegCode;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class GetCouponInfoUseCase implements SingleUseCase<Coupon, RegCode> {

    private final PacifyHttpClient httpClient;
    /**
     * Organization key sent as the apiKey query parameter on every request.
     */
    private final Token organizationApiKey;

    public GetCouponInfoUseCase(PacifyHttpClient httpClient, Token organizationApiKey) {
        this.httpClient = httpClient;
        this.organizationApiKey = organizationApiKey;
    }

    @Override
    public Single<RegCode> execute(Coupon promoCode) {
        //noinspection ConstantConditions
        Preconditions.checkState(promoCode.asString().isPresent());

        // get() relies on the checkState above, which makes a coupon without a string form fail
        // before any request is built; the language is read per call, so later language changes
        // apply.
        final QueryParams queryParams = QueryParams.builder()
                .addParam("apiKey", organizationApiKey.toString())
                .addParam("couponCode", promoCode.asString().get())
                .addParam("lang", Sdk.getInstance().getLanguageManager().getCurrentLanguage().getLanguageCode())
                .build();

        // subscribeOn moves subscription to the IO scheduler, so the network call does not run on
        // the caller's thread.
        return httpClient.get(
                ApiService.SdkV1,
                SdkEndpoints.COUPON_INFO,
                queryParams,
                new RegCodeJsonResponseToEntityConverter(promoCode)
        )
                .subscribeOn(Schedulers.io());
    }
}
