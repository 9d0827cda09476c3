/*
 * Wraps the patient calls of the SDK API on top of PacifyHttpClient, always against
 * ApiService.SdkV1. Request bodies are built as maps and turned into JSON by toJson with the
 * client's own Gson. Sign-up and subscribe start from the entry's map and add credentials or a
 * token. Responses go through a Gson converter for the user, a tax rate converter, or the bodiless
 * Completable post where only success matters.
 */
package com.nortadex.lib.pacifysdk.sdk.user;

import com.nortadex.lib.pacifysdk.sdk.api.converter.TaxRateJsonResponseToEntityConverter;
import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.entity.SignUpEntry;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.pacify.framework.core.SdkEndpoints;
import com.nortadex.pacify.framework.core.api.rest.QueryParams;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.api.rest.response.converter.DummyJsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.TaxRate;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.User;
import com.nortadex.pacify.framework.core.serializer.MapToJsonUsingGsonSerializer;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK API calls about the patient: sign-in, email check, sign-up, resubscription and tax rate.
 * Server errors arrive as the client's API exceptions.
 */
public final class SdkUserRepository {

    /**
     * Supplies both the transport and the Gson used for request bodies and for the user response.
     */
    private final PacifyHttpClient httpClient;

    public SdkUserRepository(PacifyHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * The body carries the organisation's API key and the host app's session token; the answer is
     * the user.
     */
    public Single<User> authenticate(AuthenticationParams authParams) {
        Map<String, Object> body = new HashMap<>();
        // Key and token objects are sent in their string form.
        body.put("apiKey", authParams.getOrganizationApiKey().toString());
        body.put("userSessionToken", authParams.getUserSessionToken().toString());
        return httpClient.post(ApiService.SdkV1, SdkEndpoints.PATIENT_AUTHENTICATE, toJson(body),
                new JsonResponseToEntityConverterUsingGson<>(httpClient.getGson(), User.class));
    }

    /**
     * Completes when the server accepts the address for a new account.
     */
    public Completable validateEmail(String email) {
        // The body is read by a dummy converter and dropped by toCompletable, so the caller sees
        // only success or failure.
        return httpClient.get(ApiService.SdkV1, SdkEndpoints.EMAIL_VALIDATION,
                QueryParams.singleParam("email", email), new DummyJsonResponseToEntityConverter())
                .toCompletable();
    }

    public Completable signUp(TokensInfo tokensInfo, SignUpEntry signUpEntry) {
        // Credentials are put after the entry's fields, so they share one flat JSON object and
        // replace any entry keys with the same names.
        Map<String, Object> body = signUpEntry.toMap();
        body.put("apiKey", tokensInfo.getOrganizationApiKey().toString());
        body.put("userSessionToken", tokensInfo.getUserSessionToken().toString());
        // Uses the post overload without a converter, so any response body is ignored.
        return httpClient.post(ApiService.SdkV1, SdkEndpoints.PATIENT_SIGNUP, toJson(body));
    }

    /**
     * An absent token is left out of the body.
     */
    public Completable requestSubscribe(Optional<Token> authenticityToken, SignUpEntry signUpEntry) {
        Map<String, Object> body = signUpEntry.toMap();
        if (authenticityToken.isPresent()) {
            body.put("authenticityToken", authenticityToken.get().toString());
        }
        return httpClient.post(ApiService.SdkV1, SdkEndpoints.PATIENT_SUBSCRIBE, toJson(body));
    }

    public Single<TaxRate> getTaxRate(String country, String postalCode) {
        // Country and postal code go as query parameters; the answer is parsed by the tax rate
        // converter.
        QueryParams queryParams = QueryParams.builder()
                .addParam("country", country)
                .addParam("postalCode", postalCode)
                .build();
        return httpClient.get(ApiService.SdkV1, "tax/rate", queryParams,
                new TaxRateJsonResponseToEntityConverter());
    }

    private MapToJsonUsingGsonSerializer toJson(Map<String, Object> body) {
        // A new serializer wraps each body map, tied to the client's Gson.
        return new MapToJsonUsingGsonSerializer(httpClient.getGson(), body);
    }
}
