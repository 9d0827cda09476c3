/*
 * Wraps blocking OkHttp calls in RxJava Single and Completable sources that do nothing until
 * subscribed. On each subscription they build the request, tie disposal to cancelling the call,
 * execute it synchronously and turn the response into a success signal or an error. The GET form
 * appends QueryParams to the service URL, and both POST forms send a JsonSerializable as a JSON
 * body. Failed responses go through the caller's ApiCallErrorHandler, with a RestApiException
 * carrying the status code when the handler gives nothing. Argument checks run eagerly when a
 * method is called, so bad input fails there rather than at subscription.
 */
package com.nortadex.lib.pacifysdk.core.api.rest;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.core.api.rest.exception.RestApiException;
import com.nortadex.lib.pacifysdk.core.api.rest.host.ApiService;
import com.nortadex.lib.pacifysdk.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.ApiCallErrorHandler;
import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.core.func.Preconditions;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;
import com.nortadex.lib.pacifysdk.core.serializer.JsonSerializable;
import com.nortadex.pacify.framework.core.api.rest.QueryParams;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

public final class RxHttpClient {

    /**
     * Media type of every POST body; the string constant below holds the same text for the
     * explicit content-type header.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String APPLICATION_JSON_CONTENT = "application/json; charset=utf-8";

    private final OkHttpClient httpClient;
    private final Gson gson;

    /**
     * Serializes through the object's own toJson() and its toString(); the Gson field plays no
     * part in building request bodies.
     */
    private static String asString(JsonSerializable jsonSerializable) {
        return jsonSerializable.toJson().toString();
    }

    public RxHttpClient(OkHttpClient httpClient, Gson gson) {
        this.httpClient = httpClient;
        this.gson = gson;
    }

    /**
     * Hands out the Gson instance given at construction; no method in this class uses it.
     */
    public Gson getGson() {
        return gson;
    }

    /**
     * Returns a cold Single, so each subscription sends a fresh GET request and re-runs the whole
     * response mapping below.
     */
    public <E> Single<E> get(final ApiService service, final String relativeUrl,
                                     final QueryParams queryParams,
                                     final JsonResponseToEntityConverter<E> responseConverter,
                                     final ApiCallErrorHandler apiErrorHandler) {
        Preconditions.checkNotNull(service);
        // Rejects a relativeUrl that is null, empty or whitespace only, at call time rather than
        // at subscription.
        Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
        Preconditions.checkNotNull(queryParams);
        Preconditions.checkNotNull(responseConverter);
        Preconditions.checkNotNull(apiErrorHandler);

        return Single.create(new SingleOnSubscribe<E>() {
            @Override
            public void subscribe(SingleEmitter<E> emitter) throws Exception {
                HttpUrl baseUrl = service.getUrlWithAppendedPath(relativeUrl);
                // Because appendQueryParamsToUrl uses encodedQuery, non-empty params replace any
                // query already on the path-appended URL, while empty params leave the URL as it
                // is.
                HttpUrl urlToHit = queryParams.appendQueryParamsToUrl(baseUrl);

                final Request request = new Request.Builder()
                        .url(urlToHit)
                        .build();

                final Call call = httpClient.newCall(request);
                // Disposing the subscription cancels the OkHttp call, and isDisposed reports the
                // call's cancel flag, so a disposal while execute() is blocked aborts the request
                // in flight.
                emitter.setDisposable(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });

                // execute() blocks the subscribing thread, so subscribe on a background scheduler.
                // An IOException thrown here is delivered to the subscriber as onError, unless it
                // disposed (which cancels the call and makes execute throw).
                final ResponseWrapper response;
                try {
                    response = ResponseWrapper.wrap(call.execute());
                } catch (IOException e) {
                    emitter.tryOnError(e);
                    return;
                }
                // Checked before the status, so even a 2xx response without a body becomes a
                // RestApiException and never reaches the converter.
                if (!response.hasBody()) {
                    emitter.onError(expectedResponseBodyException(response));
                    return;
                }

                if (response.isSuccessful()) {
                    // The converter runs inside subscribe, so any exception it throws propagates
                    // out of subscribe, where Single.create routes it to the subscriber as an
                    // error.
                    emitter.onSuccess(responseConverter.fromJsonToEntity(response));
                } else {
                    // Non-success responses go to the caller's handler first; an absent result
                    // falls back to the generic status-code exception.
                    Optional<? extends Throwable> errorWrapper = apiErrorHandler.handleErrorResponse(response);
                    if (errorWrapper.isPresent()) {
                        emitter.onError(errorWrapper.get());
                    } else {
                        emitter.onError(unexpectedResponseCodeException(response));
                    }
                }
            }
        });
    }

    /**
     * Same response mapping as get, but the URL carries no query parameters, and the body is the
     * JSON text of jsonSerializable, serialized afresh on every subscription.
     */
    public <E> Single<E> post(final ApiService service, final String relativeUrl,
                                     final JsonSerializable jsonSerializable,
                                     final JsonResponseToEntityConverter<E> responseConverter,
                                     final ApiCallErrorHandler apiErrorHandler) {
        Preconditions.checkNotNull(service);
        Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
        Preconditions.checkNotNull(jsonSerializable);
        Preconditions.checkNotNull(responseConverter);
        Preconditions.checkNotNull(apiErrorHandler);

        return Single.create(new SingleOnSubscribe<E>() {
            @Override
            public void subscribe(SingleEmitter<E> emitter) throws Exception {
                final Request request = new Request.Builder()
                        .url(service.getUrlWithAppendedPath(relativeUrl))
                        .post(RequestBody.create(
                                JSON_MEDIA_TYPE, asString(jsonSerializable)))
                        .addHeader("content-type", APPLICATION_JSON_CONTENT)
                        .build();

                final Call call = httpClient.newCall(request);
                emitter.setDisposable(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });

                final ResponseWrapper response;
                try {
                    // As in get, an IOException goes through tryOnError, which drops it instead of
                    // sending it to the global RxJava error hook once the subscriber has disposed.
                    response = ResponseWrapper.wrap(call.execute());
                } catch (IOException e) {
                    emitter.tryOnError(e);
                    return;
                }
                if (!response.hasBody()) {
                    emitter.onError(expectedResponseBodyException(response));
                    return;
                }

                if (response.isSuccessful()) {
                    emitter.onSuccess(responseConverter.fromJsonToEntity(response));
                } else {
                    Optional<? extends Throwable> errorWrapper = apiErrorHandler.handleErrorResponse(response);
                    if (errorWrapper.isPresent()) {
                        emitter.onError(errorWrapper.get());
                    } else {
                        emitter.onError(unexpectedResponseCodeException(response));
                    }
                }
            }
        });
    }

    /**
     * Completable variant: a successful response's body is never read, so no converter is needed,
     * and body presence only matters for failures.
     */
    public Completable post(final ApiService service, final String relativeUrl,
                            final JsonSerializable jsonSerializable,
                            final ApiCallErrorHandler apiErrorHandler) {
        Preconditions.checkNotNull(service);
        Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
        Preconditions.checkNotNull(jsonSerializable);
        Preconditions.checkNotNull(apiErrorHandler);

        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                final Request request = new Request.Builder()
                        .url(service.getUrlWithAppendedPath(relativeUrl))
                        .post(RequestBody.create(
                                JSON_MEDIA_TYPE, asString(jsonSerializable)))
                        .addHeader("content-type", APPLICATION_JSON_CONTENT)
                        .build();

                final Call call = httpClient.newCall(request);
                emitter.setDisposable(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });

                final ResponseWrapper response;
                try {
                    response = ResponseWrapper.wrap(call.execute());
                } catch (IOException e) {
                    emitter.tryOnError(e);
                    return;
                }
                // Unlike the Single variants, success depends on the status alone, so a 2xx
                // response with no body completes normally.
                if (response.isSuccessful()) {
                    emitter.onComplete();
                } else if (response.hasBody()) {
                    Optional<? extends Throwable> errorWrapper = apiErrorHandler.handleErrorResponse(response);
                    if (errorWrapper.isPresent()) {
                        emitter.onError(errorWrapper.get());
                    } else {
                        emitter.onError(unexpectedResponseCodeException(response));
                    }
                } else {
                    emitter.onError(unexpectedResponseCodeException(response));
                }
            }
        });
    }

    /**
     * Passes the whole ResponseWrapper as the argument for the message's %s placeholder.
     */
    private RestApiException expectedResponseBodyException(ResponseWrapper response) {
        return new RestApiException("Expected response body but it's absent for response -> %s", response);
    }

    /**
     * Passes only the numeric status code as the placeholder argument, so the message carries no
     * body content.
     */
    private RestApiException unexpectedResponseCodeException(ResponseWrapper response) {
        return new RestApiException("Unexpected response code -> %s", response.getResponseCodeAsInt());
    }
}
