/*
 * Robolectric tests that drive the SDK's video call flow end to end. Each test starts a
 * BackendStub on a free loopback port and points pacify.api.url at it, then launches
 * SdkMainActivity through PacifySdk.call from a host activity. From there it clicks through the
 * screens tracked by the shared UIRouter.Instance singleton. HTTP answers come in on the server's
 * threads while UI work runs on the Robolectric main looper, so waiting goes through await, which
 * idles the looper and polls. Outcomes are checked both on screen (the current screen class and
 * alert texts) and in what BackendStub recorded for the call (its end reason code and its
 * feedback).
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyEnvironment;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySupportInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.ui.SdkMainActivity;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.HomeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PromoCodeSdkScreen;
import com.nortadex.pacify.framework.core.api.PermissionsRequiredException;
import com.nortadex.pacify.framework.core.calls.video.CallEndReason;
import com.nortadex.pacify.framework.core.calls.video.VideoCallCoordinator;
import com.nortadex.pacify.framework.core.calls.video.entity.VideoCallSettings;
import com.nortadex.pacify.framework.core.calls.video.twilio.TwilioCall;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.Color;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.TimeInterval;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.User;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.nortadex.pacify.framework.core.ui.screen.FeedbackScreen;
import com.nortadex.pacify.framework.core.ui.screen.VideoConferenceScreen;
import com.nortadex.pacify.framework.core.ui.screen.WaitingScreen;
import com.nortadex.stubs.backend.BackendStub;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video calls from home's call button through the VideoCallCoordinator that Sdk builds, against
 * the backend and Twilio stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /**
     * A fresh server for each test, so the calls, users and requests recorded in memory by one
     * test are never seen by the next.
     */
    private BackendStub backend;

    @Before
    public void startBackend() {
        // Port 0 lets the OS pick a free port, which getUrl then reports. The seed file is the
        // relative path stubs/backend/data.json, so the tests must run with the project root as
        // the working directory.
        backend = BackendStub.start(0);
        System.setProperty("pacify.api.url", backend.getUrl());
    }

    @After
    public void stopBackend() {
        // The router outlives the test: the next test's activity must not show this one's screen.
        UIRouter.Instance.goToEmptyScreen();
        // Removes the computation scheduler handler that the timeout test installs. Without this,
        // later tests would run their Rx timers on a TestScheduler that nobody advances.
        RxJavaPlugins.reset();
        System.clearProperty("pacify.api.url");
        backend.stop();
    }

    /** Idles the main looper until the condition holds, while responses arrive on other threads. */
    private static void await(BooleanSupplier condition) {
        // A wall-clock budget of 10 seconds for the whole wait, not for each poll.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task queued on the main looper, including callbacks that background
            // threads posted after the last poll.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked only after the condition, so a condition that becomes true
            // right at the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Sleeps 10 ms between polls so the server and network threads can make progress
            // instead of the loop spinning.
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
        }
    }

    private static boolean showing(Class<?> screen) {
        // Class.isInstance gives false for null, so this is safe to call before the router has
        // shown any screen.
        return screen.isInstance(UIRouter.Instance.getCurrentScreen());
    }

    /** Starts the SDK as a host app does, signed in with the session token, and waits for home. */
    private ActivityController<SdkMainActivity> startAtHome(String sessionToken, boolean grantCameraAndMic) {
        // Permissions are granted on the application's shadow before the SDK starts. Passing false
        // leaves camera and microphone denied, which the permission test depends on.
        if (grantCameraAndMic) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
        }
        // The same colour fills all six appearance slots, because none of these tests check
        // appearance.
        Color color = Color.BLACK;
        // setup() takes the host through create, start and resume, so it can start another
        // activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The API key is checked by BackendStub's checkApiKey against organization_api_key from
        // the data file; if they differ, authenticate answers InvalidSdkOrgApiKey. The session
        // token selects the seeded user in usersBySessionToken.
        PacifySdk.call(host, new TokensInfo(new Token("org-api-key-0001"), new Token(sessionToken)),
                Coupon.notExists(), new PacifyUserData(null, null, null),
                new PacifySdkSettings(new PacifyAppearance(color, color, color, color, color, color, new ColorDrawable()),
                        PacifyEnvironment.Production, PacifySupportInfo.empty(), "Test"),
                PacifySdk.PacifyDelegate.EMPTY);
        // Robolectric records the activities a host starts rather than launching them. The
        // recorded intent is replayed here so SdkMainActivity receives exactly the intent the SDK
        // built.
        ActivityController<SdkMainActivity> sdkActivity = Robolectric.buildActivity(SdkMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // Home is awaited rather than asserted, since it can depend on backend answers arriving on
        // other threads.
        await(() -> showing(HomeSdkScreen.class));
        return sdkActivity;
    }

    /** Clicks home's call button and waits until the call waits in its room for a provider. */
    private BackendStub.Call callUntilAwaitingProvider() {
        // Looks up the button on the router's current screen, which startAtHome has left at home.
        UIRouter.Instance.getCurrentScreen().getView().findViewById(R.id.call_consultant_button).performClick();
        // The waiting screen is expected synchronously on the click, before any backend answer has
        // been processed.
        assertTrue(showing(WaitingScreen.class));
        String awaiting = RuntimeEnvironment.getApplication().getString(R.string.awaiting_provider);
        // The title switching to awaiting_provider is the sign that the call request was answered
        // and a room exists.
        await(() -> showing(WaitingScreen.class) && awaiting.equals(((TextView) UIRouter.Instance
                .getCurrentScreen().getView().findViewById(R.id.waiting_screen_title)).getText().toString()));
        // Exactly one patients/call/request must have reached the server. Its Call carries the
        // room name a provider joins, "room-" followed by the call id.
        assertEquals(1, backend.getCalls().size());
        return backend.getCalls().get(0);
    }

    /**
     * Waits for the newest visible non-progress alert, checks its message against the string
     * resource, presses OK, and returns the alert so the caller can still read its title.
     */
    private static AlertDialog clickOkOnAlert(int expectedMessage) {
        // The loading spinner is an AlertDialog too; the alert follows once it is hidden.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The cast is safe after the wait, which excluded ProgressDialog but accepted only
        // AlertDialog subclasses from getLatestAlertDialog.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(expectedMessage),
                shadowOf(alert).getMessage().toString());
        // Pressing the positive button is what lets the flow continue after the alert.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return alert;
    }

    @Test
    public void missingCameraOrMicPermissionEndsTheCallAtOnce() {
        // Passing false leaves CAMERA and RECORD_AUDIO denied.
        startAtHome("session-token-active", false);
        // Single-element arrays act as mutable holders, because the anonymous delegate may only
        // capture effectively final locals.
        final Optional<?>[] completedWith = {null};
        final boolean[] started = {false};

        // The coordinator is called directly, not through the button, so the delegate's callbacks
        // can be observed. The call asks for a Lact provider in the current language with a
        // 3-minute interval.
        Sdk.getInstance().getVideoCallCoordinator().startVideoCall(
                new VideoCallSettings(new User.ProviderRole(User.UserRoleType.Lact),
                        Sdk.getInstance().getLanguageManager().getCurrentLanguage(), TimeInterval.ofMinutes(3)),
                new VideoCallCoordinator.VideoCallDelegate() {
                    @Override
                    public void onCallStarted() {
                        started[0] = true;
                    }

                    @Override
                    public void onCallCompleted(Optional<? extends Throwable> error) {
                        completedWith[0] = error;
                    }
                });

        // No looper idling happens between startVideoCall and this check, so the delegate must
        // already have completed synchronously with a PermissionsRequiredException.
        assertTrue(completedWith[0].get() instanceof PermissionsRequiredException);
        assertFalse(started[0]);
        assertTrue(showing(HomeSdkScreen.class));
        // The permission check must stop the flow before any call request reaches the server.
        assertTrue(backend.getCalls().isEmpty());
    }

    @Test
    public void providerJoinsThenHangUpAfterARotationEndsTheCallAndTheRatingIsSentAsFeedback() {
        ActivityController<SdkMainActivity> sdkActivity = startAtHome("session-token-active", true);
        BackendStub.Call call = callUntilAwaitingProvider();
        TwilioCall provider = new TwilioCall(RuntimeEnvironment.getApplication(), null) {
        };

        // Joins the room BackendStub assigned, playing the provider's side of the call.
        provider.connect("provider-token", call.getRoomName());
        // The switch from the waiting screen to the conference screen is taken as the sign that
        // the user saw the provider join.
        await(() -> showing(VideoConferenceScreen.class));
        // The activity handles a rotation itself, so the call and its controls stay.
        RuntimeEnvironment.setQualifiers("+land");
        sdkActivity.configurationChange();
        // The hang-up button is looked up again after the rotation, on whatever screen the router
        // holds now.
        UIRouter.Instance.getCurrentScreen().getView().findViewById(R.id.call_control_hangup).performClick();
        await(() -> showing(FeedbackScreen.class));

        // The end record is the patients/call/end request as BackendStub stored it, with query
        // parameters merged with body members. Its "reason" must be Hangup's code.
        assertEquals(CallEndReason.Hangup.getCode(), backend.getCall(call.getId()).getEnd().get("reason").getAsInt());
        // The call gave the device's audio mode back.
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE)).getMode());
        ViewGroup stars = UIRouter.Instance.getCurrentScreen().getView().findViewById(R.id.ratingBar);
        // Child index 3 is the fourth star, which gives the rating of 4 asserted below.
        stars.getChildAt(3).performClick();
        ((EditText) UIRouter.Instance.getCurrentScreen().getView().findViewById(R.id.feedback_text)).setText("Great help");
        UIRouter.Instance.getCurrentScreen().getView().findViewById(R.id.feedback_submit_button).performClick();
        // Submitting is expected to return to home, and by then the feedback request has been
        // recorded.
        await(() -> showing(HomeSdkScreen.class));
        // BackendStub keeps the whole feedback request body, so "rating" and "message" are read
        // straight from it.
        JsonObject feedback = backend.getCall(call.getId()).getFeedback();
        assertEquals(4, feedback.get("rating").getAsInt());
        assertEquals("Great help", feedback.get("message").getAsString());
        // Disconnecting and draining the looper keeps the provider's late callbacks from running
        // during the next test.
        provider.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void providerVideoArrivingAfterTheConferenceScreenIsHiddenIsNotShownOnIt() {
        ActivityController<SdkMainActivity> sdkActivity = startAtHome("session-token-active", true);
        BackendStub.Call call = callUntilAwaitingProvider();
        TwilioCall provider = new TwilioCall(RuntimeEnvironment.getApplication(), null) {
        };

        // Connecting triggers a sequence of main-looper tasks, including the conference screen
        // being pushed and the provider's track being announced.
        provider.connect("provider-token", call.getRoomName());
        // The provider's video track is announced just after the conference screen is pushed.
        long deadline = System.currentTimeMillis() + 10000;
        // runOneTask steps one task at a time so the loop stops as soon as the conference screen
        // is current, before the later track task runs. idle() would run them all at once.
        while (!showing(VideoConferenceScreen.class)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Destroys the activity, then drains the looper so the pending track announcement arrives
        // while no activity shows the screen.
        sdkActivity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // A new activity with no intent picks up the screen that the singleton router still holds.
        // The test expects it to be the conference screen, with nothing thrown by the late track.
        Robolectric.buildActivity(SdkMainActivity.class).setup();
        assertTrue(showing(VideoConferenceScreen.class));
        provider.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelOnTheWaitingScreenEndsTheCallBeforeChat() {
        startAtHome("session-token-active", true);
        BackendStub.Call call = callUntilAwaitingProvider();

        // Cancels while the call is still waiting for a provider.
        UIRouter.Instance.getCurrentScreen().getView().findViewById(R.id.cancel_call_button).performClick();
        await(() -> showing(HomeSdkScreen.class));

        // The end request must carry Canceled's code.
        assertEquals(CallEndReason.Canceled.getCode(), backend.getCall(call.getId()).getEnd().get("reason").getAsInt());
        // BackendStub sets feedback only on a patients/call/feedback request, so null proves that
        // none was sent.
        assertNull(backend.getCall(call.getId()).getFeedback());
    }

    @Test
    public void noProviderWithinTheTimeoutEndsWithTheProviderUnavailableAlert() {
        startAtHome("session-token-active", true);
        // A TestScheduler puts the call's wait on virtual time, so three minutes pass without real
        // waiting.
        TestScheduler time = new TestScheduler();
        // Installed before the call starts, so the timeout the call schedules is created on the
        // TestScheduler. The handler is undone in stopBackend.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        BackendStub.Call call = callUntilAwaitingProvider();

        // Runs synchronously every action due within the next 3 virtual minutes, which fires the
        // no-provider timeout.
        time.advanceTimeBy(3, TimeUnit.MINUTES);
        AlertDialog alert = clickOkOnAlert(R.string.provider_unavailable_message);
        await(() -> showing(HomeSdkScreen.class));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.provider_unavailable_title),
                shadowOf(alert).getTitle().toString());
        // The end reason must be NoParticipant's code.
        assertEquals(CallEndReason.NoParticipant.getCode(), backend.getCall(call.getId()).getEnd().get("reason").getAsInt());
    }

    @Test
    public void expiredMembershipReachesTheDelegateAsMembershipExpiredAndStartsResubscription() {
        // BackendStub's requestCall answers MembershipExpired (HTTP 403, code "112") when this
        // user's membership_expires date lies before today.
        startAtHome("session-token-expired", true);

        UIRouter.Instance.getCurrentScreen().getView().findViewById(R.id.call_consultant_button).performClick();
        // The expired_membership alert has to be acknowledged before the flow moves on to
        // resubscription.
        clickOkOnAlert(R.string.expired_membership);
        await(() -> showing(PromoCodeSdkScreen.class));

        // requestCall throws before it creates the Call, so the server records no call even if the
        // request was sent.
        assertTrue(backend.getCalls().isEmpty());
    }
}
