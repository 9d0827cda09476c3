/*
 * Turns blocking OkHttp calls into RxJava Single and Completable sources that report REST failures
 * as typed exceptions. Each public method checks its arguments when called, but builds and sends
 * the request only when subscribed. On subscription it fails at once with NoNetworkException if
 * the shared NetworkStatusManager reports offline. Otherwise it links disposal to cancelling the
 * call and runs the call on the subscribing thread. The response is then sorted into success, an
 * API error from the supplied handler, a no-network error or an unexpected-code error. The private
 * helpers build those exceptions and turn JSON payloads into strings.
 */
package com.nortadex.pacify.framework.core.api.rest.client;

import android.support.annotation.NonNull;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.pacify.framework.core.api.rest.QueryParams;
import com.nortadex.pacify.framework.core.api.rest.exception.NoNetworkException;
import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.handler.ApiCallErrorHandler;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Instances hold only the injected client and monitor and keep no per-request state. Each
 * subscription creates a fresh Call, so resubscribing a returned Single or Completable, for
 * example to retry, sends the request again.
 */
public final class RxHttpClientImpl implements RxHttpClient {

    /**
     * Used twice in the JSON posts: once to build the body's media type and once as an explicit
     * content-type header.
     */
    private static final String APPLICATION_JSON_CONTENT = "application/json; charset=utf-8";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse(APPLICATION_JSON_CONTENT);
    private final OkHttpClient okHttpClient;
    /**
     * Read before sending and again after a failed response that the error handler could not
     * explain, so a dropped connection is reported as no network rather than as a bad status code.
     */
    private final NetworkStatusManager networkMonitor;

    public RxHttpClientImpl(OkHttpClient okHttpClient, NetworkStatusManager networkMonitor) {
        this.okHttpClient = okHttpClient;
        this.networkMonitor = networkMonitor;
    }

    @Override
    public <E> Single<E> get(HttpUrl urlToHit,
                             QueryParams queryParams,
                             Map<String, String> headers,
                             JsonResponseToEntityConverter<E> responseConverter,
                             ApiCallErrorHandler apiErrorHandler
    ) {
        // These checks run when the Single is built, not when it is subscribed, so a null argument
        // throws at the call site. The headers map is not among them.
        Preconditions.checkNotNull(urlToHit);
        Preconditions.checkNotNull(queryParams);
        Preconditions.checkNotNull(responseConverter);
        Preconditions.checkNotNull(apiErrorHandler);
        // Single.create defers all of the work below until subscription, and each subscriber gets
        // its own request.
        return Single.create(new SingleOnSubscribe<E>() {
            @Override
            public void subscribe(final SingleEmitter<E> emitter) throws Exception {
                Request.Builder requestBuilder = new Request.Builder()
                        .url(queryParams.appendQueryParamsToUrl(urlToHit));
                // OkHttp's addHeader appends rather than replaces, so a map entry with an existing
                // header name adds another value.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
                final Request request = requestBuilder.build();
                // Checked before a Call exists, so no socket is opened while offline. The built
                // request is still passed along so the exception can refer to it.
                if (networkMonitor.isOffline()) {
                    emitter.onError(noNetworkException(request));
                    return;
                }
                final Call call = okHttpClient.newCall(request);
                // Disposing the subscriber cancels the OkHttp call, which makes a blocked
                // execute() end with an IOException. isDisposed reads the call's cancel flag, so
                // the two states cannot disagree.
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
                    // Checked after the disposable is installed, so a subscriber that disposed in
                    // between never triggers execute().
                    if (emitter.isDisposed()) {
                        return;
                    }
                    response = ResponseWrapper.wrap(call.execute());
                } catch (IOException e) {
                    // After a cancellation the IOException is expected, so it is dropped instead
                    // of being reported to a subscriber that has gone away.
                    if (!emitter.isDisposed()) {
                        emitter.onError(requestExecutionException(request, e));
                    }
                    return;
                }
                // The entity converter needs a body, so a missing body fails even for a 2xx
                // status, before the error handler is consulted.
                if (!response.hasBody()) {
                    emitter.onError(absentResponseBodyException(response));
                    return;
                }
                // The handler reads the response itself and may find an API error even in a 2xx
                // body. In that case the error wins over success.
                Optional<? extends RestApiException> errorResponse = apiErrorHandler.extractErrorFromResponse(response);
                // Outcome order: success with no extracted error goes to the converter. Any
                // extracted error is emitted whatever the status. A failed status with no
                // extracted error falls through. For example, a 500 whose body the handler cannot
                // read, while online, ends as "Unexpected response code -> 500".
                if (response.isSuccessful() && errorResponse.isAbsent()) {
                    emitter.onSuccess(responseConverter.fromJsonToEntity(response));
                } else if (errorResponse.isPresent()) {
                    emitter.onError(errorResponse.get());
                } else {
                    // The network may have dropped during the request, so connectivity is checked
                    // again before blaming the status code.
                    if (networkMonitor.isOffline()) {
                        emitter.onError(noNetworkException(request));
                    } else {
                        emitter.onError(unexpectedResponseCodeException(response));
                    }
                }
            }
        });
    }

    /**
     * Same flow as get, but the payload is serialized to JSON and sent as the body, with no query
     * parameters.
     */
    @Override
    public <E> Single<E> post(HttpUrl urlToHit,
                              JsonSerializable jsonSerializable,
                              Map<String, String> headers,
                              JsonResponseToEntityConverter<E> responseConverter,
                              ApiCallErrorHandler apiErrorHandler
    ) {
        Preconditions.checkNotNull(urlToHit);
        Preconditions.checkNotNull(jsonSerializable);
        Preconditions.checkNotNull(responseConverter);
        Preconditions.checkNotNull(apiErrorHandler);
        return Single.create(new SingleOnSubscribe<E>() {
            @Override
            public void subscribe(final SingleEmitter<E> emitter) throws Exception {
                Request.Builder requestBuilder = new Request.Builder()
                        .url(urlToHit)
                        .post(RequestBody.create(JSON_MEDIA_TYPE, toJsonString(jsonSerializable)))
                        .addHeader("content-type", APPLICATION_JSON_CONTENT);
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
                final Request request = requestBuilder.build();
                if (networkMonitor.isOffline()) {
                    emitter.onError(noNetworkException(request));
                    return;
                }
                final Call call = okHttpClient.newCall(request);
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
                    if (emitter.isDisposed()) {
                        return;
                    }
                    response = ResponseWrapper.wrap(call.execute());
                } catch (IOException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(requestExecutionException(request, e));
                    }
                    return;
                }
                if (!response.hasBody()) {
                    emitter.onError(absentResponseBodyException(response));
                    return;
                }
                Optional<? extends RestApiException> errorResponse = apiErrorHandler.extractErrorFromResponse(response);
                if (response.isSuccessful() && errorResponse.isAbsent()) {
                    emitter.onSuccess(responseConverter.fromJsonToEntity(response));
                } else if (errorResponse.isPresent()) {
                    emitter.onError(errorResponse.get());
                } else {
                    if (networkMonitor.isOffline()) {
                        emitter.onError(noNetworkException(request));
                    } else {
                        emitter.onError(unexpectedResponseCodeException(response));
                    }
                }
            }
        });
    }

    /**
     * Completable variant: success needs no body and nothing is converted, so a body matters only
     * when deciding how to report a failure.
     */
    @Override
    public Completable post(HttpUrl urlToHit, JsonSerializable jsonSerializable, Map<String, String> headers, ApiCallErrorHandler apiErrorHandler) {
        Preconditions.checkNotNull(urlToHit);
        Preconditions.checkNotNull(jsonSerializable);
        Preconditions.checkNotNull(apiErrorHandler);
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                Request.Builder requestBuilder = new Request.Builder()
                        .url(urlToHit)
                        .post(RequestBody.create(JSON_MEDIA_TYPE, toJsonString(jsonSerializable)))
                        .addHeader("content-type", APPLICATION_JSON_CONTENT);
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
                final Request request = requestBuilder.build();
                if (networkMonitor.isOffline()) {
                    emitter.onError(noNetworkException(request));
                    return;
                }
                final Call call = okHttpClient.newCall(request);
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
                    if (emitter.isDisposed()) {
                        return;
                    }
                    response = ResponseWrapper.wrap(call.execute());
                } catch (IOException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(requestExecutionException(request, e));
                    }
                    return;
                }
                // Here the handler runs before any body check, so it is also given responses that
                // have no body.
                Optional<? extends RestApiException> errorResponse = apiErrorHandler.extractErrorFromResponse(response);
                // A successful status without a body, such as 204, completes normally as long as
                // the handler extracts no error.
                if (response.isSuccessful() && errorResponse.isAbsent()) {
                    emitter.onComplete();
                } else if (response.hasBody()) {
                    if (errorResponse.isPresent()) {
                        emitter.onError(errorResponse.get());
                    } else {
                        emitter.onError(unexpectedResponseCodeException(response));
                    }
                } else {
                    if (networkMonitor.isOffline()) {
                        emitter.onError(noNetworkException(request));
                    } else {
                        emitter.onError(unexpectedResponseCodeException(response));
                    }
                }
            }
        });
    }

    /**
     * Sends a caller-built body as is. Unlike the JSON posts, no content-type header is added
     * here, so any content type comes from the body or from the headers map.
     */
    @Override
    public Completable post(HttpUrl urlToHit,
                            RequestBody requestBody,
                            Map<String, String> headers,
                            ApiCallErrorHandler apiErrorHandler
    ) {
        Preconditions.checkNotNull(urlToHit);
        // The headers map is not checked here either and is read only at subscription.
        Preconditions.checkNotNull(requestBody);
        Preconditions.checkNotNull(apiErrorHandler);
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                Request.Builder requestBuilder = new Request.Builder()
                        .url(urlToHit)
                        .post(requestBody);
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
                final Request request = requestBuilder.build();
                if (networkMonitor.isOffline()) {
                    emitter.onError(noNetworkException(request));
                    return;
                }
                final Call call = okHttpClient.newCall(request);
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
                    if (emitter.isDisposed()) {
                        return;
                    }
                    response = ResponseWrapper.wrap(call.execute());
                } catch (IOException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(requestExecutionException(request, e));
                    }
                    return;
                }
                // Same sorting of outcomes as the JSON Completable post above, including the
                // handler being given bodyless responses.
                Optional<? extends RestApiException> errorResponse = apiErrorHandler.extractErrorFromResponse(response);
                if (response.isSuccessful() && errorResponse.isAbsent()) {
                    emitter.onComplete();
                } else if (response.hasBody()) {
                    if (errorResponse.isPresent()) {
                        emitter.onError(errorResponse.get());
                    } else {
                        emitter.onError(unexpectedResponseCodeException(response));
                    }
                } else {
                    if (networkMonitor.isOffline()) {
                        emitter.onError(noNetworkException(request));
                    } else {
                        emitter.onError(unexpectedResponseCodeException(response));
                    }
                }
            }
        });
    }

    /**
     * Keeps the IOException as the cause, so the underlying socket or cancellation error stays
     * available to the subscriber.
     */
    @NonNull
    private RestApiException requestExecutionException(Request request, IOException e) {
        return new RestApiException(request,
                "Error occurred during request execution. Caused by: ",
                e);
    }

    /**
     * The message text is looked up through the SDK's language manager each time the exception is
     * built, so it follows the current language setting.
     */
    @NonNull
    private NoNetworkException noNetworkException(Request request) {
        return new NoNetworkException(request,
                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.you_need_to_be_connected_to_internet));
    }

    /**
     * The message includes the response's string form, which helps identify which call returned no
     * body.
     */
    @NonNull
    private RestApiException absentResponseBodyException(ResponseWrapper response) {
        return new RestApiException(response.getRequest(),
                "Expected response body but it's absent for response -> " + response);
    }

    /**
     * Only the numeric status goes into the message. For example, a 503 gives "Unexpected response
     * code -> 503".
     */
    @NonNull
    private RestApiException unexpectedResponseCodeException(ResponseWrapper response) {
        return new RestApiException(response.getRequest(),
                "Unexpected response code -> " + response.getResponseCodeAsInt());
    }

    /**
     * Called inside subscribe, so an exception thrown by toJson reaches the subscriber through the
     * emitter rather than the caller of post.
     */
    private String toJsonString(JsonSerializable jsonSerializable) {
        return jsonSerializable.toJson().toString();
    }
}
