/*
 * Runs HTTP calls and returns them as Rx types: one GET and three POST forms. Each takes a full
 * URL, a header map and an error handler. The forms returning Single map the response through a
 * converter, while the Completable ones report only success or failure.
 */
package com.nortadex.pacify.framework.core.api.rest.client;

import com.nortadex.pacify.framework.core.api.rest.QueryParams;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.handler.ApiCallErrorHandler;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * Runs HTTP requests as Rx types. Failures arrive as RestApiException carrying the request.
 */
public interface RxHttpClient {

    <E> Single<E> get(HttpUrl urlToHit,
                      QueryParams queryParams,
                      Map<String, String> headers,
                      JsonResponseToEntityConverter<E> responseConverter,
                      ApiCallErrorHandler apiErrorHandler);

    <E> Single<E> post(HttpUrl urlToHit,
                       JsonSerializable jsonSerializable,
                       Map<String, String> headers,
                       JsonResponseToEntityConverter<E> responseConverter,
                       ApiCallErrorHandler apiErrorHandler);

    /**
     * For a JSON body where the response body is not needed.
     */
    Completable post(HttpUrl urlToHit,
                     JsonSerializable jsonSerializable,
                     Map<String, String> headers,
                     ApiCallErrorHandler apiErrorHandler);

    /**
     * Sends a ready-made okhttp body as given, for content not built from a JsonSerializable.
     */
    Completable post(HttpUrl urlToHit,
                     RequestBody requestBody,
                     Map<String, String> headers,
                     ApiCallErrorHandler apiErrorHandler);
}
