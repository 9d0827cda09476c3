/*
 * Checks SdkMainActivity working with the process-wide UIRouter. Screens pushed through the router
 * show in the activity, the back key reaches the current screen, and router alerts run their
 * action. The SDK's request queue is sent while in foreground and saved when the activity stops.
 * Each test initializes the Sdk singleton with Production settings and builds the activity through
 * setup, so the router has an activity to show screens in. One BackendStub serves every test in
 * the class; only its URL is kept.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyEnvironment;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySupportInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.ui.SdkMainActivity;
import com.nortadex.pacify.framework.core.api.storage.AppDataStorage;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.nortadex.pacify.framework.core.ui.screen.WaitingScreen;
import com.nortadex.stubs.backend.BackendStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkMainActivityTest {

    /**
     * Static so the stub started by the first test serves all later ones in this JVM.
     */
    private static String backendUrl;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All-purple appearance shared by the SDK settings and the waiting screens the tests push.
     */
    private final PacifyAppearance appearance = new PacifyAppearance(PacifyAppearance.PACIFY_PURPLE_COLOR,
            PacifyAppearance.PACIFY_PURPLE_COLOR, PacifyAppearance.PACIFY_PURPLE_COLOR, PacifyAppearance.PACIFY_PURPLE_COLOR,
            PacifyAppearance.PACIFY_PURPLE_COLOR, PacifyAppearance.PACIFY_PURPLE_COLOR, new ColorDrawable());

    @Before
    public void pointApiAtBackendStub() {
        // Only the first test starts a server; later ones reuse its URL.
        if (backendUrl == null) {
            backendUrl = BackendStub.start(0).getUrl();
        }
        // Set before every test, since the other test classes clear this property in their
        // tearDown.
        System.setProperty("pacify.api.url", backendUrl);
        // Other tests leave their screens on the process-wide router.
        UIRouter.Instance.goToEmptyScreen();
    }

    /**
     * Initializes the singleton with no coupon and null user data, in Production.
     */
    private void initializeSdk() {
        Sdk.initialize(app, new SdkInputData(new TokensInfo(new Token("org-api-key"), new Token("session-token")),
                Coupon.notExists(), null,
                new PacifySdkSettings(appearance, PacifyEnvironment.Production, PacifySupportInfo.empty(), "Host app")),
                new CompositeDisposable());
    }

    /**
     * Initializes the SDK first, then takes the activity through create, start and resume.
     */
    private ActivityController<SdkMainActivity> startSdkAndActivity() {
        initializeSdk();
        return Robolectric.buildActivity(SdkMainActivity.class).setup();
    }

    @Test
    public void waitingScreenPushedThroughRouterShowsMessageAndCancelsThroughDelegate() {
        startSdkAndActivity();
        // One-element array so the anonymous delegate can set a flag the test reads after the
        // click.
        final boolean[] cancelled = {false};

        // push returns the screen it was given, which becomes current; true makes the cancel
        // button visible, as asserted below.
        WaitingScreen screen = UIRouter.Instance.push(new WaitingScreen("Calling a consultant", appearance,
                Sdk.getInstance().getLanguageManager(), true, new WaitingScreen.WaitingScreenStubDelegate() {
                    @Override
                    public void onCancelled() {
                        cancelled[0] = true;
                    }
                }));

        assertSame(screen, UIRouter.Instance.getCurrentScreen());
        TextView message = screen.getView().findViewById(R.id.waiting_screen_title);
        assertEquals("Calling a consultant", message.getText().toString());
        TextView cancelButton = screen.getView().findViewById(R.id.cancel_call_button);
        assertEquals(View.VISIBLE, cancelButton.getVisibility());
        // The click must reach the delegate's onCancelled before the next line, with no looper
        // run.
        cancelButton.performClick();
        assertTrue(cancelled[0]);
    }

    @Test
    public void backKeyReachesCurrentScreen() {
        SdkMainActivity activity = startSdkAndActivity().get();
        final boolean[] backHandled = {false};
        // The delegate returns true, telling the router it consumed the back key.
        UIRouter.Instance.push(new WaitingScreen("Please wait", appearance, Sdk.getInstance().getLanguageManager(),
                false, new WaitingScreen.WaitingScreenStubDelegate() {
                    @Override
                    public boolean onBackPressed() {
                        backHandled[0] = true;
                        return true;
                    }
                }));

        // Consumed by the screen, back must leave the activity unfinished.
        activity.onBackPressed();

        assertTrue(backHandled[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void alertOkRunsItsAction() {
        startSdkAndActivity();
        final boolean[] dismissed = {false};

        UIRouter.Instance.showAlert("Call ended", "The consultant left the call", () -> dismissed[0] = true);
        // The dialog showAlert just opened, as recorded by Robolectric.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dismissed[0]);
        assertFalse(alert.isShowing());
    }

    @Test
    public void sdkSendsQueuedRequestsInForegroundAndPersistsQueueInBackground() throws Exception {
        // Released by the server's handler when the queued request arrives.
        final CountDownLatch requestArrived = new CountDownLatch(1);
        // A JDK HttpServer on a free loopback port answers 204 with no body (length -1) and then
        // releases the latch.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            requestArrived.countDown();
        });
        server.start();
        try {
            // A request left queued by an earlier session (whose first start migrated the storage).
            initializeSdk();
            // A queue entry as storage holds it, with url, method and headers, stored under key
            // "1".
            JsonObject request = new JsonObject();
            request.addProperty("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/queued");
            request.addProperty("method", "GET");
            request.add("headers", new JsonObject());
            JsonObject queue = new JsonObject();
            queue.add("1", request);
            // Opens the preferences file named SDK_SHARED_PREFERENCES to seed the queue before the
            // activity starts.
            AppDataStorage storage = new AppDataStorage(app, "SDK_SHARED_PREFERENCES");
            storage.saveRequestsQueue(() -> queue);

            // Starting again must send the seeded request while in foreground.
            ActivityController<SdkMainActivity> controller = startSdkAndActivity();

            // Waits at most 5 s for the request to reach the server.
            assertTrue(requestArrived.await(5, TimeUnit.SECONDS));
            // While in foreground the stored queue is still there.
            assertTrue(storage.getRequestsQueue().isPresent());
            // After pause and stop the stored queue must be absent, since the seeded request was
            // already delivered.
            controller.pause().stop();
            assertFalse(storage.getRequestsQueue().isPresent());
        } finally {
            // Stops at once, even when an assertion above failed.
            server.stop(0);
        }
    }
}
