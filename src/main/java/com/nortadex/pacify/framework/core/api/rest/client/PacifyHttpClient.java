/*
 * Puts the Pacify API services in front of a lower-level RxHttpClient. Each call turns a service
 * and a relative path into the full URL, attaches the header map and picks that service's error
 * handler before delegating. The Gson instance is exposed so callers serialize and parse with the
 * same configuration. The queue methods pass through only when the wrapped client is a
 * RetriableRxHttpClient.
 */
package com.nortadex.pacify.framework.core.api.rest.client;

import com.google.gson.Gson;
import com.nortadex.pacify.framework.core.UserSession;
import com.nortadex.pacify.framework.core.api.rest.QueryParams;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.handler.PacifyApiCallErrorHandler;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.Map;

/**
 * Calls the Pacify API services by relative path, with the error handler of each service.
 */
public final class PacifyHttpClient {

    /**
     * May be the plain client or the retrying wrapper; the queue methods below depend on which.
     */
    private final RxHttpClient rxHttpClient;
    private final Gson gson;
    private UserSession userSession;

    public PacifyHttpClient(RxHttpClient rxHttpClient, Gson gson) {
        this.rxHttpClient = rxHttpClient;
        this.gson = gson;
    }

    public Gson getGson() {
        return gson;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public <E> Single<E> get(ApiService apiService, String relativeUrl, QueryParams queryParams,
                             JsonResponseToEntityConverter<E> responseConverter) {
        // The URL and the error handler both come from the service, so each service's errors are
        // decoded by its own handler.
        return rxHttpClient.get(apiService.getUrlWithAppendedPath(relativeUrl), queryParams, headers(),
                responseConverter, PacifyApiCallErrorHandler.of(apiService));
    }

    public <E> Single<E> post(ApiService apiService, String relativeUrl, JsonSerializable body,
                              JsonResponseToEntityConverter<E> responseConverter) {
        return rxHttpClient.post(apiService.getUrlWithAppendedPath(relativeUrl), body, headers(),
                responseConverter, PacifyApiCallErrorHandler.of(apiService));
    }

    /**
     * For calls where only completion matters; no converter reads the response.
     */
    public Completable post(ApiService apiService, String relativeUrl, JsonSerializable body) {
        return rxHttpClient.post(apiService.getUrlWithAppendedPath(relativeUrl), body, headers(),
                PacifyApiCallErrorHandler.of(apiService));
    }

    private Map<String, String> headers() {
        return Collections.emptyMap();
    }

    /**
     * Queued requests exist only when the wrapped client retries failed ones.
     */
    public void processQueuedRequests() {
        // With any other client both queue methods do nothing.
        if (rxHttpClient instanceof RetriableRxHttpClient) {
            ((RetriableRxHttpClient) rxHttpClient).processQueuedRequests();
        }
    }

    public void persistPendingRequests() {
        if (rxHttpClient instanceof RetriableRxHttpClient) {
            ((RetriableRxHttpClient) rxHttpClient).persistPendingRequests();
        }
    }
}
