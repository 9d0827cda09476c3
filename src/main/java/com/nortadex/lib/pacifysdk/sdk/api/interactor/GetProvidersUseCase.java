/*
 * Fetches the list of providers from the SdkV1 "providers" endpoint with a GET. Unlike the use
 * cases that hold an organization key, the user's authenticity token is passed to execute each
 * time, and it goes out with the current language code as query parameters.
 * ProvidersJsonResponseToEntityConverter turns the JSON array body into Provider objects.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.converter.ProvidersJsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.api.rest.QueryParams;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.interactor.SingleUseCase;
import com.nortadex.pacify.framework.core.model.Provider;
import com.nortadex.pacify.framework.core.model.Token;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class GetProvidersUseCase implements SingleUseCase<Token, List<Provider>> {

    private final PacifyHttpClient httpClient;

    public GetProvidersUseCase(PacifyHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Single<List<Provider>> execute(Token authenticityToken) {
        // The token's toString() is what reaches the server, and the language is looked up from
        // the Sdk singleton on each call.
        final QueryParams queryParams = QueryParams.builder()
                .addParam("authenticityToken", authenticityToken.toString())
                .addParam("lang", Sdk.getInstance().getLanguageManager().getCurrentLanguage().getLanguageCode())
                .build();

        // Subscription happens on the IO scheduler, keeping the request off the caller's thread.
        return httpClient.get(
                ApiService.SdkV1,
                "providers",
                queryParams,
                new ProvidersJsonResponseToEntityConverter()
        )
                .subscribeOn(Schedulers.io());
    }
}
