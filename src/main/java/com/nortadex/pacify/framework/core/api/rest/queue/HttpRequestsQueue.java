/*
 * Holds HTTP requests waiting to be sent in a FIFO deque with at most one entry per URL, and
 * stores them as one JSON object whose values are the marshalled requests. retryNextRequest takes
 * the head off, sends it, and after a failure or non-2xx reply counts the attempt and puts it back
 * at the tail until its retries run out. The queue is loaded once through the static factories,
 * and nothing reaches storage until persist is called.
 */
package com.nortadex.pacify.framework.core.api.rest.queue;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.api.storage.AppDataStorage;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public final class HttpRequestsQueue {

    private static final String TAG = HttpRequestsQueue.class.getCanonicalName();

    private final Deque<QueuedHttpRequest> queue;
    private final RequestMarshaller requestMarshaller;

    /**
     * An absent wrapper gives an empty queue; a present one is parsed entry by entry, so one bad
     * entry does not stop the others from loading.
     */
    public static HttpRequestsQueue loadFromJson(Optional<JsonObject> persistedQueueWrapper, Gson gson) {
        Deque<QueuedHttpRequest> requestsToEnqueue = persistedQueueWrapper.isPresent()
                ? readPersistedRequests(gson, persistedQueueWrapper.get())
                : new ArrayDeque<QueuedHttpRequest>();
        return new HttpRequestsQueue(requestsToEnqueue, gson);
    }

    public static HttpRequestsQueue loadPersisted(AppDataStorage storage, Gson gson) {
        return loadFromJson(storage.getRequestsQueue(), gson);
    }

    /**
     * Entries that are not JSON objects are skipped silently, and entries the marshaller cannot
     * rebuild, such as one without a url or method, are logged and dropped. Keys are ignored;
     * survivors keep the object's entry order and start with a retry count of zero.
     */
    private static Deque<QueuedHttpRequest> readPersistedRequests(Gson gson, JsonObject queueAsJson) {
        Deque<QueuedHttpRequest> res = new ArrayDeque<>();
        for (Map.Entry<String, JsonElement> requestAsJsonEntry : queueAsJson.entrySet()) {
            JsonElement requestAsJson = requestAsJsonEntry.getValue();
            if (requestAsJson.isJsonObject()) {
                try {
                    Request persistedRequest = new RequestMarshaller(gson).fromJson(requestAsJson.getAsJsonObject());
                    res.offerLast(QueuedHttpRequest.wrap(persistedRequest));
                } catch (Exception e) {
                    Log.e(TAG, "Could not parse persisted request", e);
                }
            }
        }
        return res;
    }

    private HttpRequestsQueue(Deque<QueuedHttpRequest> queue, Gson gson) {
        this.queue = queue;
        this.requestMarshaller = new RequestMarshaller(gson);
    }

    /**
     * Uses QueuedHttpRequest.equals, which compares URL hash signatures, so a request to a URL
     * already waiting counts as queued whatever its method, headers or body.
     */
    private boolean isAlreadyQueued(final Request what) {
        return IterableUtils.matchesAny(queue, new Predicate<QueuedHttpRequest>() {
            @Override
            public boolean evaluate(QueuedHttpRequest queuedRequest) {
                return queuedRequest.equals(QueuedHttpRequest.wrap(what));
            }
        });
    }

    boolean hasPendingRequests() {
        return !queue.isEmpty();
    }

    void enqueueRequest(Request request) {
        if (!isAlreadyQueued(request)) {
            Log.d(TAG, "size: " + queue.size());
            Log.d(TAG, "enqueue request: " + request.toString());
            queue.offerLast(QueuedHttpRequest.wrap(request));
        }
    }

    /**
     * Callers must check hasPendingRequests first, or checkState fails. The head is removed before
     * sending, and the callbacks below decide whether it returns to the tail.
     */
    void retryNextRequest(OkHttpClient withClient, final Callback outerCallback) {
        Preconditions.checkState(hasPendingRequests(), "There are no waiting requests in the queue.");
        final QueuedHttpRequest requestFromHead = queue.pollFirst();
        Log.d(TAG, "size: " + queue.size());
        Log.d(TAG, "dequeue request: " + requestFromHead.toString());
        requestFromHead.retry(withClient, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is handled like a network failure: it is closed, the request
                // is requeued and the caller gets onFailure.
                if (response.isSuccessful()) {
                    outerCallback.onResponse(call, response);
                } else {
                    response.close();
                    increaseCounterAndPutToTail(requestFromHead);
                    outerCallback.onFailure(call, new IOException("Response was not successful. ResponseCode: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                increaseCounterAndPutToTail(requestFromHead);
                outerCallback.onFailure(call, e);
            }
        });
    }

    /**
     * Example: a request that fails every time goes from 0 to 1, then to 2, and is requeued each
     * time. It reaches 3 on its third failure and is dropped, so it is sent at most three times
     * per loaded queue.
     */
    private void increaseCounterAndPutToTail(QueuedHttpRequest requestFromHead) {
        requestFromHead.increaseRetriesCounter();
        if (!requestFromHead.isExhaustedRetries()) {
            queue.offerLast(requestFromHead);
        }
    }

    /**
     * Serializing happens before storage is cleared, so an exception from toJson leaves the
     * previously saved queue in place. Once storage is cleared, an empty queue writes nothing
     * back. Exceptions are logged, not rethrown.
     */
    public void persist(AppDataStorage storage) {
        try {
            JsonObject jsonToPersist = toJson(requestMarshaller);
            storage.clearRequestQueue();
            if (jsonToPersist.size() != 0)
                storage.saveRequestsQueue(new JsonSerializable.Just(jsonToPersist));
        } catch (Exception e) {
            Log.e(TAG, "Could not persist enqueued requests.", e);
        }
    }

    private JsonObject toJson(RequestMarshaller requestMarshaller) throws Exception {
        JsonObject res = new JsonObject();
        for (QueuedHttpRequest request : queue) {
            res.add(request.getSignature(), request.toJson(requestMarshaller));
        }
        return res;
    }


}
