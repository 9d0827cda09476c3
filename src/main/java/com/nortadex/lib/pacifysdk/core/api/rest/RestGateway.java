/*
 * Turns REST calls into RxJava Single and Completable values backed by OkHttp. Each public method
 * checks its arguments when it is called. The HTTP request runs only on subscription, through a
 * blocking execute() on the subscribing thread, and each subscription sends a new request. URLs
 * come from ApiService plus a relative path: GET adds query parameters, and POST sends a JSON body
 * built from a JsonSerializable. A non-2xx status, or a converter or validator failure, is thrown
 * inside subscribe, which create() turns into an error for the subscriber. Response bodies reach
 * converters and validators only through ResponseWrapper.
 */
package com.nortadex.lib.pacifysdk.core.api.rest;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.core.api.rest.host.ApiService;
import com.nortadex.lib.pacifysdk.core.func.Preconditions;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;
import com.nortadex.lib.pacifysdk.core.serializer.JsonSerializable;
import com.nortadex.lib.pacifysdk.core.serializer.ResponseJsonConverter;
import com.nortadex.lib.pacifysdk.core.serializer.ResponseValidator;
import com.nortadex.pacify.framework.core.api.rest.QueryParams;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

public final class RestGateway {

    /**
     * One string serves both as the body's media type and as the explicit content-type header on
     * POSTs.
     */
    private static final String APPLICATION_JSON_CONTENT =
        "application/json; charset=utf-8";

    private static final MediaType JSON_MEDIA_TYPE =
        MediaType.parse(APPLICATION_JSON_CONTENT);

    private final OkHttpClient httpClient;
    private final Gson gson;

    /**
     * The Gson instance is not used by the requests here. It is held only so getGson can hand it
     * out.
     */
    public RestGateway(final OkHttpClient httpClient, final Gson gson) {
        this.httpClient = httpClient;
        this.gson = gson;
    }

    public Gson getGson() {
        return gson;
    }

    private static String asString(final JsonSerializable jsonSerializable) {
        // The string form of whatever toJson returns becomes the request body text.
        return jsonSerializable.toJson().toString();
    }

    /**
     * An empty QueryParams leaves the URL untouched. Otherwise encodedQuery() replaces any query
     * already on the base URL.
     */
    private static HttpUrl appendQueryParams(final HttpUrl toUrl, final QueryParams queryParams) {
        return queryParams.isEmpty()
            ? toUrl
            : toUrl.newBuilder().encodedQuery(queryParams.getParamsAsString()).build();
    }

    //==============================================================================================
    //                                        GET
    //==============================================================================================

    public <E> Single<E> get(final ApiService apiService,
                             final String relativeUrl,
                             final QueryParams queryParams,
                             final ResponseJsonConverter<E> responseConverter) {

        // These checks run on the caller's thread before any Single exists. A null argument, or a
        // relativeUrl such as "" or "  ", fails at once instead of on subscription.
        Preconditions.checkNotNull(apiService);
        Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
        Preconditions.checkNotNull(queryParams);
        Preconditions.checkNotNull(responseConverter);

        // The lambda runs once per subscriber, so subscribing twice makes two GET requests.
        return Single.create(new SingleOnSubscribe<E>() {
            @Override
            public void subscribe(final SingleEmitter<E> emitter) throws Exception {

                final HttpUrl baseUrl = apiService.getUrlWithAppendedPath(relativeUrl);

                final HttpUrl urlToHit = appendQueryParams(baseUrl, queryParams);

                final Request request = new Request.Builder()
                    .url(urlToHit)
                    .build();

                // execute() blocks until the response headers arrive. An IOException here escapes
                // subscribe and reaches the subscriber as an error.
                final Response response = httpClient.newCall(request).execute();

                // Any non-2xx status fails with the code only, and the body is closed unread.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new RestApiException("Unexpected response code -> %s", response.code());
                }

                final ResponseBody responseBody = response.body();

                if (responseBody == null) {
                    // A missing body fails the Single before the converter is called.
                    throw new RestApiException("Expected response body but it's lost for response -> %s", response);
                }

                // The converter receives the wrapped Response rather than responseBody, which is
                // closed afterwards.
                try {
                    emitter.onSuccess(responseConverter.fromJson(ResponseWrapper.wrap(response)));
                } finally {
                    // The finally block closes the body even when the converter throws, so a parse
                    // failure does not leave the connection open.
                    responseBody.close();
                }
            }
        });
    }

    /**
     * Same request flow as the Single form, but the validator's verdict decides between completion
     * and error, and no value is emitted.
     */
    public Completable get(final ApiService apiService,
                           final String relativeUrl,
                           final QueryParams queryParams,
                           final ResponseValidator responseValidator) {

        Preconditions.checkNotNull(apiService);
        Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
        Preconditions.checkNotNull(queryParams);
        Preconditions.checkNotNull(responseValidator);

        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {

                final HttpUrl baseUrl = apiService.getUrlWithAppendedPath(relativeUrl);

                final HttpUrl urlToHit = appendQueryParams(baseUrl, queryParams);

                final Request request = new Request.Builder()
                    .url(urlToHit)
                    .build();

                final Response response = httpClient.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new RestApiException("Unexpected response code -> %s", response.code());
                }

                // The validator may also throw RestApiException, which fails the Completable the
                // same way a false result does. The response is closed either way.
                final boolean isSuccessResponse;
                try {
                    isSuccessResponse = responseValidator.validate(ResponseWrapper.wrap(response));
                } finally {
                    response.close();
                }

                if (!isSuccessResponse) {
                    // The response is already closed at this point. Only its toString text goes
                    // into the message.
                    throw new RestApiException("Expected response to be successful, but it doesn't " + response);
                }

                // Completion is reached only for a 2xx status that the validator accepted.
                emitter.onComplete();
            }
        });
    }

    //==============================================================================================
    //                                        POST
    //==============================================================================================

    public <E> Single<E> post(final ApiService apiService,
                              final String relativeUrl,
                              final JsonSerializable jsonSerializable,
                              final ResponseJsonConverter<E> responseConverter) {

        // The payload is checked for null here but only serialized inside subscribe, so each
        // subscription reads the JsonSerializable's state at that moment.
        Preconditions.checkNotNull(apiService);
        Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
        Preconditions.checkNotNull(jsonSerializable);
        Preconditions.checkNotNull(responseConverter);

        return Single.create(new SingleOnSubscribe<E>() {
            @Override
            public void subscribe(final SingleEmitter<E> emitter) throws Exception {
                // Besides the body's media type, the content-type header is added by hand with the
                // same value.
                final Request request = new Request.Builder()
                    .url(apiService.getUrlWithAppendedPath(relativeUrl))
                    .post(RequestBody.create(JSON_MEDIA_TYPE, asString(jsonSerializable)))
                    .addHeader("content-type", APPLICATION_JSON_CONTENT)
                    .build();

                final Response response = httpClient.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new RestApiException("Unexpected response code -> %s", response.code());
                }

                final ResponseBody responseBody = response.body();

                if (responseBody == null) {
                    throw new RestApiException("Expected response body but it's lost for response -> %s", response);
                }

                try {
                    emitter.onSuccess(responseConverter.fromJson(ResponseWrapper.wrap(response)));
                } finally {
                    responseBody.close();
                }
            }
        });
    }

    /**
     * A fire-and-check POST. Only the status code matters, and the body is never read.
     */
    public Completable post(final ApiService apiService,
                            final String relativeUrl,
                            final JsonSerializable jsonSerializable) {

        Preconditions.checkNotNull(apiService);
        Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
        Preconditions.checkNotNull(jsonSerializable);

        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {

                final Request request = new Request.Builder()
                    .url(apiService.getUrlWithAppendedPath(relativeUrl))
                    .post(RequestBody.create(JSON_MEDIA_TYPE, asString(jsonSerializable)))
                    .addHeader("content-type", APPLICATION_JSON_CONTENT)
                    .build();

                final Response response = httpClient.newCall(request).execute();
                // The response is closed before its status is checked. The status code and success
                // flag do not need the body.
                response.close();

                if (!response.isSuccessful()) {
                    // For example, a 404 becomes "Unexpected response code -> 404".
                    throw new RestApiException("Unexpected response code -> %s", response.code());
                }

                emitter.onComplete();
            }
        });
    }

}
