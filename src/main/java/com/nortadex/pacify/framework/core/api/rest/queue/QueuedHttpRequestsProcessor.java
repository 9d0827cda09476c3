/*
 * Drives the persisted request queue: enqueueRequest adds requests, and processQueue sends them
 * one at a time while the network monitor reports online, starting each send from the previous
 * send's callback. The queue is loaded from AppDataStorage in the constructor and written back
 * only when persistPendingRequests is called.
 */
package com.nortadex.pacify.framework.core.api.rest.queue;

import android.util.Log;

import com.google.gson.Gson;
import com.nortadex.pacify.framework.core.api.storage.AppDataStorage;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class QueuedHttpRequestsProcessor {

    private final OkHttpClient httpClient;
    private final NetworkStatusManager networkMonitor;
    private final AppDataStorage appDataStorage;

    private final HttpRequestsQueue requestsQueue;

    public QueuedHttpRequestsProcessor(OkHttpClient httpClient,
                                       Gson gson,
                                       NetworkStatusManager networkMonitor,
                                       AppDataStorage appDataStorage) {
        this.httpClient = httpClient;
        this.networkMonitor = networkMonitor;
        this.appDataStorage = appDataStorage;
        this.requestsQueue = HttpRequestsQueue.loadPersisted(appDataStorage, gson);
    }

    public void enqueueRequest(Request request) {
        requestsQueue.enqueueRequest(request);
    }

    public void persistPendingRequests() {
        requestsQueue.persist(appDataStorage);
    }

    /**
     * Each callback calls processQueue again, so the loop ends only when the device is offline or
     * the queue is empty. A failing request is requeued and retried in the same loop until its
     * three attempts are used. Successful responses are closed here because their bodies are not
     * read.
     */
    public void processQueue() {
        Log.d("Queue", "processQueue: isOnline=" + networkMonitor.isOnline() + ", hasPendingRequests=" + requestsQueue.hasPendingRequests());
        if (networkMonitor.isOnline() && requestsQueue.hasPendingRequests()) {
            requestsQueue.retryNextRequest(httpClient, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                    processQueue();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    processQueue();
                }
            });
        }
    }
}
