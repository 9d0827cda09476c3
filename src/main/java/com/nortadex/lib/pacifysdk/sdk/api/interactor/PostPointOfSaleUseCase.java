/*
 * Sends the user's point of sale to "patient/point-of-sale" on SdkV1 as a POST body holding the
 * authenticity token, the given value and the current language. The response body is ignored by
 * DummyJsonResponseToEntityConverter, and callers only see completion or an error through a
 * Completable.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.entity.PointOfSalePostBody;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.api.rest.response.converter.DummyJsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.interactor.CompletableUseCase;
import com.nortadex.pacify.framework.core.model.Token;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

public final class PostPointOfSaleUseCase implements CompletableUseCase<String> {

    private final PacifyHttpClient httpClient;
    /**
     * Token fixed at construction and included in each post body.
     */
    private final Token authenticityToken;

    public PostPointOfSaleUseCase(PacifyHttpClient httpClient, Token authenticityToken) {
        this.httpClient = httpClient;
        this.authenticityToken = authenticityToken;
    }

    @Override
    public Completable execute(String pointOfSale) {
        // StringUtils.isEmpty is true for null and "", so both are rejected here, when execute is
        // called, before any request or Completable exists.
        Preconditions.checkState(!StringUtils.isEmpty(pointOfSale));
        final PointOfSalePostBody postBody = new PointOfSalePostBody(
                authenticityToken,
                pointOfSale,
                Sdk.getInstance().getLanguageManager().getCurrentLanguage());

        // toCompletable discards the converted value, so only success or failure reaches
        // subscribers; subscription happens on the IO scheduler.
        return httpClient.post(
                ApiService.SdkV1,
                "patient/point-of-sale",
                postBody,
                new DummyJsonResponseToEntityConverter()
        )
                .toCompletable()
                .subscribeOn(Schedulers.io());
    }
}
