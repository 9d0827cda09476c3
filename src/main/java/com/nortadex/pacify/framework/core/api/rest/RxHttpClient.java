/*
 * Runs JSON REST calls through OkHttp and exposes them as RxJava Single and Completable sources.
 * Each request is built and executed synchronously only when subscribed, on the subscribing
 * thread, and disposing the subscription cancels the call. Offline or failed requests whose URL
 * contains one of the retriable endpoint strings go to a QueuedHttpRequestsProcessor. A
 * NetworkStatusMonitor listener drains that queue when connectivity returns, and
 * persistPendingRequests and processQueuedRequests reach the queue on demand. Error responses are
 * mapped by the caller's ApiCallErrorHandler, falling back to a RestApiException or a localized
 * NetworkException.
 */
package com.nortadex.pacify.framework.core.api.rest;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.LanguageManager;
import com.nortadex.pacify.framework.core.NetworkStatusMonitor;
import com.nortadex.pacify.framework.core.api.rest.exception.NetworkException;
import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.api.rest.queue.QueuedHttpRequestsProcessor;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.ApiCallErrorHandler;
import com.nortadex.pacify.framework.core.api.storage.KeyValueStorage;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.func.Preconditions;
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
import java.util.Set;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

public final class RxHttpClient {

  private static final String APPLICATION_JSON_CONTENT = "application/json; charset=utf-8";
  private static final String CONTENT_TYPE = "content-type";
  /**
   * Parsed once and reused for every request body; the same string is also sent as an explicit
   * content-type header.
   */
  private static final MediaType JSON_MEDIA_TYPE = MediaType.parse(APPLICATION_JSON_CONTENT);

  private final OkHttpClient okHttpClient;
  private final Gson gson;
  /**
   * Substrings matched against the full request URL by isRetryRequestOnFail; a request matching
   * none of them is never queued.
   */
  private final Set<String> retriableEndpoints;
  private final QueuedHttpRequestsProcessor queuedRequestsProcessor;
  private final LanguageManager languageManager;
  private final NetworkStatusMonitor networkMonitor;

  public RxHttpClient(OkHttpClient okHttpClient,
                      Gson gson,
                      KeyValueStorage queuedRequestsStorage,
                      Set<String> retriableEndpoints,
                      NetworkStatusMonitor networkMonitor,
                      LanguageManager languageManager) {
    this.gson = gson;
    this.okHttpClient = okHttpClient;
    this.retriableEndpoints = retriableEndpoints;
    // The processor receives the same OkHttpClient, Gson and monitor instances as this client,
    // plus the storage used only for the queue.
    this.queuedRequestsProcessor =
        new QueuedHttpRequestsProcessor(okHttpClient, gson, networkMonitor, queuedRequestsStorage);
    this.languageManager = languageManager;
    this.networkMonitor = networkMonitor;
    // Only broadcasts reporting online start a queue pass; offline broadcasts are ignored.
    this.networkMonitor.addNetworkStatusChangeListener(
        new NetworkStatusMonitor.OnNetworkStatusChangeListener() {
      @Override
      public void onNetworkStatusChanged(NetworkStatusMonitor.NetworkStatus status) {
        if (status.isOnline()) {
          // trying to process offline enqueued requests, if any
          queuedRequestsProcessor.processQueue();
        }
      }
    });
  }

  private static String asString(JsonSerializable jsonSerializable) {
    return jsonSerializable.toJson().toString();
  }

  public Gson getGson() {
    return gson;
  }

  /**
   * The argument checks run when this method is called, before any subscription, so bad arguments
   * surface at the call site rather than through the Single.
   */
  public <E> Single<E> get(final ApiService apiService,
                           final String relativeUrl,
                           final QueryParams queryParams,
                           final JsonResponseToEntityConverter<E> responseConverter,
                           final ApiCallErrorHandler apiErrorHandler) {
    Preconditions.checkNotNull(apiService);
    Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
    Preconditions.checkNotNull(queryParams);
    Preconditions.checkNotNull(responseConverter);
    Preconditions.checkNotNull(apiErrorHandler);
    // Everything inside runs once per subscription, so subscribing again (for example through
    // retry) builds and sends a fresh request.
    return Single.create(new SingleOnSubscribe<E>() {
      @Override
      public void subscribe(SingleEmitter<E> consumer) throws Exception {
        HttpUrl baseUrl = apiService.getUrlWithAppendedPath(relativeUrl);
        HttpUrl urlToHit = queryParams.appendQueryParamsToUrl(baseUrl);
        final Request request = new Request.Builder().url(urlToHit).build();
        // Offline short-circuit: no call is made, the request may be queued for later, and the
        // subscriber gets a NetworkException at once.
        if (networkMonitor.isOffline()) {
          enqueueRequestIfNecessary(request);
          consumer.onError(noNetworkException());
          return;
        }

        final Call call = okHttpClient.newCall(request);
        // Tying disposal to the call makes disposing cancel the in-flight request, and isDisposed
        // reports the call's cancelled state.
        consumer.setDisposable(new Disposable() {
          @Override
          public void dispose() {
            call.cancel();
          }

          @Override
          public boolean isDisposed() {
            return call.isCanceled();
          }
        });
        // An exception from execute is passed to the subscriber as an error, unless it disposed
        // (which cancels the call and makes execute throw), and that request is not queued.
        final ResponseWrapper response;
        try {
          response = ResponseWrapper.wrap(call.execute());
        } catch (IOException e) {
          consumer.tryOnError(e);
          return;
        }
        // The body check comes before the status check, so even a 2xx response without a body is a
        // failure here and may be queued.
        if (!response.hasBody()) {
          enqueueRequestIfNecessary(request);
          consumer.onError(expectedResponseBodyException(response));
          return;
        }
        if (response.isSuccessful()) {
          // The converter runs on the subscribing thread; if it throws, the exception leaves
          // subscribe and Single.create delivers it as an error.
          consumer.onSuccess(responseConverter.fromJsonToEntity(response));
        } else {
          Optional<? extends Throwable> errorWrapper =
              apiErrorHandler.handleErrorResponse(response);
          // A handler-produced error and an unhandled code both queue the request, so whether it
          // is retried depends only on its endpoint, not on the kind of error.
          if (errorWrapper.isPresent()) {
            enqueueRequestIfNecessary(request);
            consumer.onError(errorWrapper.get());
          } else {
            // unhandled response code: queue the request for retry if its endpoint is retriable
            enqueueRequestIfNecessary(request);
            // Connectivity is checked again because it may have dropped while the call ran; then
            // the caller sees the network error instead of a bare status code.
            if (networkMonitor.isOffline()) {
              consumer.onError(noNetworkException());
            } else {
              consumer.onError(unexpectedResponseCodeException(response));
            }
          }
        }
      }
    });
  }

  /**
   * Same flow as get, except the request is a POST whose body is the JSON of jsonSerializable,
   * serialized at subscription time so it reflects the object's state then.
   */
  public <E> Single<E> post(final ApiService apiService,
                            final String relativeUrl,
                            final JsonSerializable jsonSerializable,
                            final JsonResponseToEntityConverter<E> responseConverter,
                            final ApiCallErrorHandler apiErrorHandler) {
    Preconditions.checkNotNull(apiService);
    Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
    Preconditions.checkNotNull(jsonSerializable);
    Preconditions.checkNotNull(responseConverter);
    Preconditions.checkNotNull(apiErrorHandler);
    return Single.create(new SingleOnSubscribe<E>() {
      @Override
      public void subscribe(SingleEmitter<E> consumer) throws Exception {
        final Request request = new Request.Builder()
            .url(apiService.getUrlWithAppendedPath(relativeUrl))
            .post(RequestBody.create(JSON_MEDIA_TYPE, asString(jsonSerializable)))
            .addHeader(CONTENT_TYPE, APPLICATION_JSON_CONTENT)
            .build();
        if (networkMonitor.isOffline()) {
          enqueueRequestIfNecessary(request);
          consumer.onError(noNetworkException());
          return;
        }

        final Call call = okHttpClient.newCall(request);
        consumer.setDisposable(new Disposable() {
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
          consumer.tryOnError(e);
          return;
        }
        if (!response.hasBody()) {
          enqueueRequestIfNecessary(request);
          consumer.onError(expectedResponseBodyException(response));
          return;
        }
        if (response.isSuccessful()) {
          consumer.onSuccess(responseConverter.fromJsonToEntity(response));
        } else {
          Optional<? extends Throwable> errorWrapper =
              apiErrorHandler.handleErrorResponse(response);
          if (errorWrapper.isPresent()) {
            enqueueRequestIfNecessary(request);
            consumer.onError(errorWrapper.get());
          } else {
            // unhandled response code: queue the request for retry if its endpoint is retriable
            enqueueRequestIfNecessary(request);
            if (networkMonitor.isOffline()) {
              consumer.onError(noNetworkException());
            } else {
              consumer.onError(unexpectedResponseCodeException(response));
            }
          }
        }
      }
    });
  }


  /**
   * Completable variant for calls whose success carries no payload: unlike the Single methods, a
   * successful response completes even without a body.
   */
  public Completable post(final ApiService apiService,
                          final String relativeUrl,
                          final JsonSerializable jsonSerializable,
                          final ApiCallErrorHandler apiErrorHandler) {
    Preconditions.checkNotNull(apiService);
    Preconditions.checkState(StringUtils.isNotBlank(relativeUrl));
    Preconditions.checkNotNull(jsonSerializable);
    Preconditions.checkNotNull(apiErrorHandler);
    return Completable.create(new CompletableOnSubscribe() {
      @Override
      public void subscribe(CompletableEmitter emitter) throws Exception {
        final Request request = new Request.Builder()
            .url(apiService.getUrlWithAppendedPath(relativeUrl))
            .post(RequestBody.create(JSON_MEDIA_TYPE, asString(jsonSerializable)))
            .addHeader(CONTENT_TYPE, APPLICATION_JSON_CONTENT)
            .build();
        if (networkMonitor.isOffline()) {
          enqueueRequestIfNecessary(request);
          emitter.onError(noNetworkException());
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
          response = ResponseWrapper.wrap(call.execute());
        } catch (IOException e) {
          emitter.tryOnError(e);
          return;
        }

        if (response.isSuccessful()) { //Http 200-like
          emitter.onComplete();
        } else {
          //Http error
          if (response.hasBody()) {
            enqueueRequestIfNecessary(request);
            Optional<? extends Throwable> errorWrapper =
                apiErrorHandler.handleErrorResponse(response);
            if (errorWrapper.isPresent()) {
              emitter.onError(errorWrapper.get());
            } else {
              // Falls back to the status code when the handler produces no error for this body.
              emitter.onError(unexpectedResponseCodeException(response));
            }
          } else {
            // no body: queue the request for retry if its endpoint is retriable
            enqueueRequestIfNecessary(request);
            if (networkMonitor.isOffline()) {
              emitter.onError(noNetworkException());
            } else {
              emitter.onError(unexpectedResponseCodeException(response));
            }
          }
        }
      }
    });
  }

  private RestApiException expectedResponseBodyException(ResponseWrapper response) {
    return new RestApiException("Expected response body but it's absent for response -> %s",
        response);
  }

  private RestApiException unexpectedResponseCodeException(ResponseWrapper response) {
    return new RestApiException("Unexpected response code -> %s",
        response.getResponseCodeAsInt());
  }

  private NetworkException noNetworkException() {
    // The message is looked up through LanguageManager each time an error is created, not cached.
    final String noInternetConnection =
        languageManager.getString(R.string.you_need_to_be_connected_to_internet);
    return new NetworkException(noInternetConnection);
  }

  private void enqueueRequestIfNecessary(final Request request) {
    if (isRetryRequestOnFail(request)) {
      queuedRequestsProcessor.enqueueRequest(request);
    }
  }

  private boolean isRetryRequestOnFail(final Request request) {
    return IterableUtils.matchesAny(retriableEndpoints, new Predicate<String>() {
      @Override
      public boolean evaluate(String retriableUrl) {
        return StringUtils.contains(request.url().toString(), retriableUrl);
      }
    });
  }

  /**
   * Delegates to the processor, which was given the constructor's KeyValueStorage.
   */
  public void persistPendingRequests() {
    queuedRequestsProcessor.persistPendingRequests();
  }

  /**
   * Drains the queue on demand, whether or not a connectivity broadcast has arrived.
   */
  public void processQueuedRequests() {
    queuedRequestsProcessor.processQueue();
  }
}
