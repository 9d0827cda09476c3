/*
 * Decorates another RxHttpClient so that failed calls to chosen endpoints are queued for later.
 * Each call is passed to the wrapped client unchanged, with a doOnError hook that reads the failed
 * request from a RestApiException. If the request URL contains any of the retriable endpoint
 * strings, the request goes to the queued request processor. The error still reaches the caller,
 * since queuing is only a side effect. The constructor registers a network listener that replays
 * the queue when the device is online, and the same replay can be started by hand.
 */
package com.nortadex.pacify.framework.core.api.rest.client;

import com.nortadex.pacify.framework.core.api.rest.QueryParams;
import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.queue.QueuedHttpRequestsProcessor;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.handler.ApiCallErrorHandler;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

/**
 * Wraps another client. Requests to retriable endpoints that fail while offline, with no body or
 * with an error response are queued and replayed when connectivity returns.
 */
public final class RetriableRxHttpClient implements RxHttpClient {

    /**
     * Does the real work; this class only observes its failures.
     */
    private final RxHttpClient origin;
    /**
     * Matched as substrings of the full request URL, query included.
     */
    private final Set<String> retriableEndpoints;
    /**
     * Owns the queue; this class only adds to it, persists it and starts its replay.
     */
    private final QueuedHttpRequestsProcessor queuedRequestsProcessor;

    /**
     * Every failure of the wrapped client is a RestApiException carrying the request that failed.
     */
    private final Consumer<Throwable> enqueueFailedRequest = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable error) {
            // Errors of other types, or without a request, pass on without anything queued.
            if (error instanceof RestApiException && ((RestApiException) error).getRequest() != null) {
                enqueueRequestIfNecessary(((RestApiException) error).getRequest());
            }
        }
    };

    /**
     * The listener is registered for each instance built.
     */
    public RetriableRxHttpClient(RxHttpClient origin,
                                 Set<String> retriableEndpoints,
                                 final QueuedHttpRequestsProcessor queuedRequestsProcessor,
                                 NetworkStatusManager networkMonitor) {
        this.origin = origin;
        this.retriableEndpoints = retriableEndpoints;
        this.queuedRequestsProcessor = queuedRequestsProcessor;
        // The queue is replayed on every broadcast that finds the device online, not only on an
        // offline-to-online change.
        networkMonitor.addNetworkStatusChangeListener(
                new NetworkStatusManager.OnNetworkStatusChangeListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatusManager.NetworkStatus status) {
                // Offline broadcasts are ignored; requests only wait in the queue.
                if (status.isOnline()) {
                    // trying to process offline enqueued requests, if any
                    queuedRequestsProcessor.processQueue();
                }
            }
        });
    }

    @Override
    public <E> Single<E> get(HttpUrl urlToHit, QueryParams queryParams, Map<String, String> headers,
                             JsonResponseToEntityConverter<E> responseConverter,
                             ApiCallErrorHandler apiErrorHandler) {
        // doOnError runs before the error reaches the subscriber and does not swallow it.
        return origin.get(urlToHit, queryParams, headers, responseConverter, apiErrorHandler)
                .doOnError(enqueueFailedRequest);
    }

    @Override
    public <E> Single<E> post(HttpUrl urlToHit, JsonSerializable jsonSerializable, Map<String, String> headers,
                              JsonResponseToEntityConverter<E> responseConverter,
                              ApiCallErrorHandler apiErrorHandler) {
        return origin.post(urlToHit, jsonSerializable, headers, responseConverter, apiErrorHandler)
                .doOnError(enqueueFailedRequest);
    }

    @Override
    public Completable post(HttpUrl urlToHit, JsonSerializable jsonSerializable, Map<String, String> headers,
                            ApiCallErrorHandler apiErrorHandler) {
        return origin.post(urlToHit, jsonSerializable, headers, apiErrorHandler)
                .doOnError(enqueueFailedRequest);
    }

    @Override
    public Completable post(HttpUrl urlToHit, RequestBody requestBody, Map<String, String> headers,
                            ApiCallErrorHandler apiErrorHandler) {
        // The raw-body post is queued under the same rule as the others.
        return origin.post(urlToHit, requestBody, headers, apiErrorHandler)
                .doOnError(enqueueFailedRequest);
    }

    private void enqueueRequestIfNecessary(final Request request) {
        // Requests to endpoints outside the set fail without being queued.
        if (isRetryRequestOnFail(request)) {
            queuedRequestsProcessor.enqueueRequest(request);
        }
    }

    private boolean isRetryRequestOnFail(final Request request) {
        return IterableUtils.matchesAny(retriableEndpoints, new Predicate<String>() {
            @Override
            public boolean evaluate(String retriableUrl) {
                // A substring test: the entry patient/signup matches a URL ending in
                // sdk/v1/patient/signup?x=1, and so would a shorter entry patient/sign; an empty
                // set matches nothing.
                return StringUtils.contains(request.url().toString(), retriableUrl);
            }
        });
    }

    /**
     * Handed straight to the processor; how it stores requests is its own concern.
     */
    public void persistPendingRequests() {
        queuedRequestsProcessor.persistPendingRequests();
    }

    /**
     * Replays the queue on demand, the same as when the device comes back online.
     */
    public void processQueuedRequests() {
        queuedRequestsProcessor.processQueue();
    }
}
