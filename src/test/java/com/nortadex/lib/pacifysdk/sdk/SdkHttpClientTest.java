/*
 * Exercises the HTTP chain built by Sdk.initialize, pointed at a BackendStub through
 * pacify.api.url. setUp initializes the SDK in the Testing environment with a known session token.
 * The tests then reach its client, repositories and storage through Sdk.getInstance. Connectivity
 * is faked through Robolectric's ConnectivityManager shadow, so offline failures can be driven
 * step by step. This covers the queuing of a failed request, saving the queue when the app goes to
 * background, and resending it after a connectivity broadcast.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyEnvironment;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySupportInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.pacify.framework.core.SdkEndpoints;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.exception.NoNetworkException;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.api.rest.queue.QueuedHttpRequestsProcessor;
import com.nortadex.pacify.framework.core.api.rest.response.converter.DummyJsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.calls.video.CallEndReason;
import com.nortadex.pacify.framework.core.calls.video.entity.EndVideoConferenceRequestBody;
import com.nortadex.pacify.framework.core.calls.video.interactor.EndVideoConferenceUseCase;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;
import com.nortadex.pacify.framework.core.model.Color;
import com.nortadex.pacify.framework.core.model.Environment;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.stubs.backend.BackendStub;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HTTP chain as Sdk builds it (RxHttpClientImpl, RetriableRxHttpClient, PacifyHttpClient),
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHttpClientTest {

    /**
     * Token form of the organisation key, given together with the session token in TokensInfo.
     */
    private static final Token ORG_API_KEY = new Token("org-api-key-0001");

    private BackendStub backend;
    private Application app;

    @Before
    public void setUp() {
        // Free port; a fresh stub per test, stopped in tearDown.
        backend = BackendStub.start(0);
        System.setProperty("pacify.api.url", backend.getUrl());
        app = RuntimeEnvironment.getApplication();
        // Any colour will do; the appearance only has to exist for initialize.
        Color color = Color.ofRgb(1, 2, 3);
        PacifySdkSettings settings = new PacifySdkSettings(
                new PacifyAppearance(color, color, color, color, color, color, new ColorDrawable()),
                PacifyEnvironment.Testing, PacifySupportInfo.empty(), "Title");
        // Coupon and user data are null. The tests here use only the HTTP client, repository and
        // storage that initialize builds.
        Sdk.initialize(app, new SdkInputData(new TokensInfo(ORG_API_KEY, new Token("session-token-active")),
                null, null, settings), new CompositeDisposable());
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("pacify.api.url");
    }

    /**
     * A POST answered and converted, and a RubyV3 error answer, are shown by SdkSignInTest.
     */
    @Test
    public void getIsAnsweredAndConverted() {
        // The tax-rate lookup is a GET answered from the stub's data. The result is a double, so
        // it is compared within 1e-9.
        assertEquals(0.0725, Sdk.getInstance().getUserRepository().getTaxRate("US", "94105").blockingGet().getRate(), 1e-9);
    }

    @Test
    public void callEndFailingOfflineIsQueuedPersistedAndSentOnceOnline() throws Exception {
        // The SDK's own client, so its request queue and storage are the ones Sdk.getInstance
        // exposes.
        PacifyHttpClient client = Sdk.getInstance().getPacifyHttpClient();
        JsonObject callRequest = new JsonObject();
        callRequest.addProperty("authenticityToken", "auth-token-active");
        // Creates a call while still online; ending it later needs the id the backend gives it.
        client.post(ApiService.SdkV1, SdkEndpoints.PATIENT_REQUEST_CALL, () -> callRequest,
                new DummyJsonResponseToEntityConverter()).blockingGet();
        // get(0) relies on the fresh stub holding this single call.
        String callId = backend.getCalls().get(0).getId();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        setConnected(connectivity, false);
        // Ending the call offline fails with NoNetworkException. ignoreElement turns it into a
        // Completable, whose blockingGet returns the error instead of throwing it.
        Throwable error = new EndVideoConferenceUseCase(client)
                .execute(new EndVideoConferenceRequestBody(new Token("auth-token-active"), callId, CallEndReason.Hangup))
                .ignoreElement().blockingGet();
        assertTrue(error instanceof NoNetworkException);

        // Going to background writes the pending queue to app data storage; its text holding the
        // call id shows the failed end request was kept.
        Sdk.getInstance().onAppInBackgroundState();
        assertTrue(Sdk.getInstance().getAppDataStorage().getRequestsQueue().get().toString().contains(callId));

        // Back online: the CONNECTIVITY_ACTION broadcast, run by idling the main looper, lets the
        // SDK see the new state and resend its queue.
        setConnected(connectivity, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The resend runs on another thread, so poll up to 100 times at 50 ms (5 s) until the
        // backend records an end.
        for (int i = 0; i < 100 && backend.getCall(callId).getEnd() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(backend.getCall(callId).getEnd());
    }

    @Test
    public void aQueuedRequestSentOnceOnlineGivesItsConnectionBack() throws Exception {
        // A fresh OkHttpClient whose pool starts empty, so any idle connection can only come from
        // this request.
        OkHttpClient okHttpClient = new OkHttpClient();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Its own NetworkStatusManager, but the SDK's storage, so the queue lives where the SDK
        // keeps it.
        QueuedHttpRequestsProcessor processor = new QueuedHttpRequestsProcessor(okHttpClient, new Gson(),
                new NetworkStatusManager(app, connectivity), Sdk.getInstance().getAppDataStorage());
        processor.enqueueRequest(new Request.Builder()
                .url(ApiService.SdkV1.getUrlWithAppendedPath("tax/rate").newBuilder()
                        .query("country=US&postalCode=94105").build()).build());

        // The connection goes back to the pool as idle once the response is closed; poll up to 5 s
        // for that.
        processor.processQueue();
        for (int i = 0; i < 100 && okHttpClient.connectionPool().idleConnectionCount() == 0; i++) {
            Thread.sleep(50);
        }
        // Exactly one idle connection: the single request used one and gave it back.
        assertEquals(1, okHttpClient.connectionPool().idleConnectionCount());
    }

    @Test
    public void aUrlOfNoServiceIsAbsentInTheLocalEnvironment() {
        // Environment is global, so it is saved here and restored in finally even if the assertion
        // fails.
        Environment environment = Environment.getCurrent();
        Environment.setCurrent(Environment.Local);
        try {
            // A URL matching no service gives an absent result rather than an error.
            assertTrue(ApiService.fromUrl(HttpUrl.parse("http://example.com/other")).isAbsent());
        } finally {
            Environment.setCurrent(environment);
        }
    }

    /**
     * Replaces the shadow's active network: detailed state and state flip together on an available
     * Wi-Fi network with subtype 0.
     */
    private static void setConnected(ConnectivityManager connectivity, boolean connected) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
