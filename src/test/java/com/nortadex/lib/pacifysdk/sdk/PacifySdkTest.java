/*
 * Drives complete SDK sessions the way a host app starts them. PacifySdk.call is made from a plain
 * host Activity, and the test then builds SdkMainActivity from the intent that call started.
 * waitFor pumps the main looper until the router shows an expected screen. Each test gets a fresh
 * BackendStub on a free port, and its URL reaches the SDK through the pacify.api.url system
 * property. The delegate appends every callback to results, so tests can assert both the order and
 * the count of callbacks.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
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
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.BasicInfoSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.FinalSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.IntroSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PromoCodeSdkScreen;
import com.nortadex.pacify.framework.core.manager.LanguageManager.SDKSupportedLanguage;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.Currency;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.nortadex.pacify.framework.core.ui.screen.EmptyScreen;
import com.nortadex.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Whole sessions as a host starts them with PacifySdk.call, against the backend stand-in, with
 * the SDK's own threads.
 */
@RunWith(RobolectricTestRunner.class)
public class PacifySdkTest {

    /**
     * Organisation key held in the BackendStub's data; tokens pairs it with each session token.
     */
    private static final String ORG_API_KEY = "org-api-key-0001";

    /**
     * Recreated in setUp and stopped in tearDown, so no calls, users or requests carry over
     * between tests.
     */
    private BackendStub backend;
    /**
     * Built through its full lifecycle so PacifySdk.call has an Activity to start from; its shadow
     * later yields the intent that call started.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Ordered log of delegate callbacks; tests compare it to an exact list, so an extra or
     * repeated callback fails them.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Each callback becomes one string; onError appends the exception's toString so a failed
     * comparison shows the cause.
     */
    private final PacifySdk.PacifyDelegate delegate = new PacifySdk.PacifyDelegate() {
        @Override
        public void onComplete() {
            results.add("onComplete");
        }

        @Override
        public void onError(Throwable exception) {
            results.add("onError " + exception);
        }
    };

    @Before
    public void setUp() {
        // Port 0 lets the stub bind any free port; the URL it actually got is read back on the
        // next line.
        backend = BackendStub.start(0);
        // Set before any session starts, so the SDK's requests go to this test's stub.
        System.setProperty("pacify.api.url", backend.getUrl());
        // Other tests leave their screens on the process-wide router.
        UIRouter.Instance.getNavigator().resetWithRoot(host, new EmptyScreen());
    }

    @After
    public void tearDown() {
        // Cleared so a later test in the same JVM can't reach this server after it stops.
        System.clearProperty("pacify.api.url");
        backend.stop();
    }

    /**
     * Defaults to English, as the one-argument startSession does.
     */
    private static PacifySdkSettings settings(PacifyEnvironment environment) {
        return settings(environment, SDKSupportedLanguage.English);
    }

    /**
     * All six appearance colours are the same purple and the support info is empty; only
     * environment and language vary, and currency is fixed to USD.
     */
    private static PacifySdkSettings settings(PacifyEnvironment environment, SDKSupportedLanguage language) {
        PacifyAppearance appearance = new PacifyAppearance(PacifyAppearance.PACIFY_PURPLE_COLOR,
                PacifyAppearance.PACIFY_PURPLE_COLOR, PacifyAppearance.PACIFY_PURPLE_COLOR,
                PacifyAppearance.PACIFY_PURPLE_COLOR, PacifyAppearance.PACIFY_PURPLE_COLOR,
                PacifyAppearance.PACIFY_PURPLE_COLOR, new ColorDrawable());
        return new PacifySdkSettings(appearance, environment, PacifySupportInfo.empty(), "Host app",
                language, Currency.USD);
    }

    /**
     * The session token picks the backend user: "session-token-active" leads straight to home,
     * while "session-token-new" leads to the intro, as the tests below show.
     */
    private static TokensInfo tokens(String sessionToken) {
        return new TokensInfo(new Token(ORG_API_KEY), new Token(sessionToken));
    }

    private SdkMainActivity startSession(String sessionToken) {
        return startSession(sessionToken, SDKSupportedLanguage.English);
    }

    /**
     * PacifySdk.call only starts an intent on the host, and Robolectric doesn't create that
     * activity by itself. So the activity is built from getNextStartedActivity and taken through
     * setup. The user data supplies the email and names that sign-up prefills.
     */
    private SdkMainActivity startSession(String sessionToken, SDKSupportedLanguage language) {
        PacifySdk.call(host, tokens(sessionToken), Coupon.notExists(),
                new PacifyUserData("mia.mother@example.com", "Mia", "Mother"),
                settings(PacifyEnvironment.Production, language), delegate);
        return Robolectric.buildActivity(SdkMainActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Runs the main looper while the SDK's requests are answered, until the screen is shown.
     */
    private static void waitFor(Class<?> screenType) throws InterruptedException {
        // Each pass sleeps 25 ms so the SDK's own threads can receive responses, then runs
        // main-looper tasks due within 100 ms. After 200 passes, about 5 s real and 20 s looper
        // time, it gives up.
        for (int i = 0; i < 200 && !screenType.isInstance(UIRouter.Instance.getCurrentScreen()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // On timeout the exact class is compared, so the failure message names the screen actually
        // shown.
        assertEquals(screenType, UIRouter.Instance.getCurrentScreen().getClass());
    }

    /**
     * Looks up the id in whichever screen the router currently shows; findViewById gives null if
     * that layout lacks it.
     */
    private static View currentView(int viewId) {
        return UIRouter.Instance.getCurrentScreen().getView().findViewById(viewId);
    }

    @Test
    public void callRefusesNullArgumentAndDevEnvironment() {
        // A null coupon must fail with NullPointerException, and the Dev environment with
        // IllegalArgumentException even when every other argument is valid.
        assertThrows(NullPointerException.class, () -> PacifySdk.call(host, tokens("session-token-active"),
                null, new PacifyUserData(null, null, null), settings(PacifyEnvironment.Production), delegate));
        assertThrows(IllegalArgumentException.class, () -> PacifySdk.call(host, tokens("session-token-active"),
                Coupon.notExists(), new PacifyUserData(null, null, null), settings(PacifyEnvironment.Dev), delegate));
    }

    @Test
    public void callWithTheApplicationContextStartsTheSdkActivityInANewTask() {
        // From an application context Android requires FLAG_ACTIVITY_NEW_TASK, so the test masks
        // that bit out of the started intent's flags.
        PacifySdk.call(RuntimeEnvironment.getApplication(), tokens("session-token-active"), Coupon.notExists(),
                new PacifyUserData(null, null, null), settings(PacifyEnvironment.Production), delegate);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SdkMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void backOnHomeEndsSessionWithOnCompleteAndFinishesSdkActivity() throws Exception {
        SdkMainActivity sdkActivity = startSession("session-token-active");
        waitFor(HomeSdkScreen.class);
        assertTrue(PacifySdk.isRunning());

        // Back on home ends the session: exactly one onComplete, isRunning false and the SDK
        // activity finishing.
        sdkActivity.onBackPressed();

        assertEquals(Collections.singletonList("onComplete"), results);
        assertFalse(PacifySdk.isRunning());
        assertTrue(sdkActivity.isFinishing());
    }

    @Test
    public void signUpThroughOrganisationRegCodeEndsOnHome() throws Exception {
        // The backend doesn't know this token's user yet, so the flow starts with the intro rather
        // than home.
        startSession("session-token-new");
        waitFor(IntroSdkScreen.class);
        currentView(R.id.next_button).performClick();
        waitFor(BasicInfoSdkScreen.class);
        // Name and email come prefilled from the host's PacifyUserData.
        currentView(R.id.next_button).performClick();
        waitFor(PromoCodeSdkScreen.class);
        ((EditText) currentView(R.id.promo_code_edit_text)).setText("ORG-ACME");
        currentView(R.id.apply_button).performClick();
        // The organisation's code skips plans and payment.
        waitFor(FinalSdkScreen.class);
        currentView(R.id.next_button).performClick();
        waitFor(HomeSdkScreen.class);

        // lastRequest gives the JSON body of the latest request to that path; the sign-up must
        // carry the typed code and the first name from PacifyUserData.
        JsonObject signUp = backend.lastRequest("patient/signup");
        assertEquals("ORG-ACME", signUp.get("regCode").getAsString());
        assertEquals("Mia", signUp.get("firstName").getAsString());
        // The stub keeps the created user under its session token, which shows the host's email
        // reached the new account.
        assertEquals("mia.mother@example.com", backend.getUser("session-token-new").get("email").getAsString());
    }

    @Test
    public void frenchSessionShowsFrenchAndSendsItsCodeThenEnglishSessionShowsEnglish() throws Exception {
        SdkMainActivity sdkActivity = startSession("session-token-active", SDKSupportedLanguage.French_CA);
        waitFor(HomeSdkScreen.class);
        assertEquals("Appeler une consultante en lactation",
                ((TextView) currentView(R.id.call_consultant_button)).getText().toString());
        // The provider list request must carry the language code of the session's language.
        assertEquals("fr-CA", backend.lastRequest("providers").get("lang").getAsString());
        // Ends this session so a second call can start a fresh one within the same test.
        sdkActivity.onBackPressed();

        // Same token in English: the button text must not keep the French strings of the session
        // before.
        startSession("session-token-active", SDKSupportedLanguage.English);
        waitFor(HomeSdkScreen.class);
        assertEquals("Call a Lactation Consultant",
                ((TextView) currentView(R.id.call_consultant_button)).getText().toString());
    }
}
