/*
 * Wraps one OkHttp Request with a count of failed attempts and treats two wrappers as equal when
 * their URLs give the same hash signature. The queue uses that signature both for duplicate checks
 * and as the persistence key.
 */
package com.nortadex.pacify.framework.core.api.rest.queue;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Preconditions;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

final class QueuedHttpRequest {

    /**
     * Once the counter reaches this value, retry refuses to run and the queue stops requeuing the
     * request.
     */
    static final private int MAX_NUMBER_OF_RETRIES = 3;

    private final Request retriableRequest;
    private int amountOfRetries;

    static QueuedHttpRequest wrap(Request what) {
        return new QueuedHttpRequest(what);
    }

    private QueuedHttpRequest(Request retriableRequest) {
        this.retriableRequest = retriableRequest;
        this.amountOfRetries = 0;
    }

    void increaseRetriesCounter() {
        amountOfRetries++;
    }

    boolean isExhaustedRetries() {
        return amountOfRetries >= MAX_NUMBER_OF_RETRIES;
    }

    /**
     * The call is enqueued asynchronously, so the callback runs later on an OkHttp dispatcher
     * thread, not on the caller's thread.
     */
    void retry(OkHttpClient withClient, Callback callback) {
        Preconditions.checkState(!isExhaustedRetries(), "Retries counter for this request has been exhausted.");
        withClient.newCall(retriableRequest).enqueue(callback);
    }

    /**
     * The decimal string of the URL's hashCode; method, headers and body play no part in it.
     */
    String getSignature() {
        return String.valueOf(retriableRequest.url().hashCode());
    }

    JsonObject toJson(RequestMarshaller requestMarshaller) throws Exception {
        return requestMarshaller.toJson(retriableRequest);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueuedHttpRequest that = (QueuedHttpRequest) o;

        return StringUtils.equals(getSignature(), that.getSignature());
    }

    @Override
    public int hashCode() {
        return getSignature().hashCode();
    }


}
