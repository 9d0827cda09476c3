/*
 * Robolectric tests of the SDK's home and support screens against a backend stub. The stub starts
 * once per class, and its URL goes into a system property. Before each test the SDK is
 * initialised, signs in, and SdkMainActivity is built. Each test then pushes a screen through
 * UIRouter and checks the views or what the home delegate recorded. After each test the router
 * returns to the empty screen.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyEnvironment;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySupportInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.ui.SdkMainActivity;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.HomeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.SupportSdkScreen;
import com.nortadex.pacify.framework.core.model.Color;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.User;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.nortadex.stubs.backend.BackendStub;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSupportScreensTest {

    private static BackendStub backend;
    /**
     * Records delegate calls in order: strings for consultant, support and back, and the
     * ProviderRole for a provider tap.
     */
    private final List<Object> delegateCalls = new ArrayList<>();
    private SdkMainActivity activity;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStub.start(0);
        // The URL is published before any test's set-up initialises the SDK.
        System.setProperty("pacify.api.url", backend.getUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void signInAndOpenActivity() throws Exception {
        Color color = PacifyAppearance.PACIFY_PURPLE_COLOR;
        PacifySdkSettings settings = new PacifySdkSettings(
                new PacifyAppearance(color, color, color, color, color, color, new ColorDrawable(0)),
                PacifyEnvironment.Production, new PacifySupportInfo("help@example.org", " "), "App");
        TokensInfo tokens = new TokensInfo(new Token("org-api-key-0001"), new Token("session-token-active"));
        Sdk.initialize(RuntimeEnvironment.getApplication(), new SdkInputData(tokens, Coupon.notExists(), null, settings),
                new CompositeDisposable());
        TestObserver<User> signedIn = Sdk.getInstance().getSdkUserSession()
                .signIn(new AuthenticationParams(tokens.getOrganizationApiKey(), tokens.getUserSessionToken())).test();
        // Sign-in finishes asynchronously, so this polls up to 400 times at 25 ms, about 10 s,
        // idling the main looper each round so posted callbacks run. If no user arrives, set-up
        // continues and later assertions fail instead.
        for (int i = 0; i < 400 && signedIn.valueCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity = Robolectric.buildActivity(SdkMainActivity.class).setup().get();
    }

    @After
    public void leaveScreens() {
        // Resets the router so one test's screen does not stay on top for the next.
        UIRouter.Instance.goToEmptyScreen();
    }

    private void showHome() {
        UIRouter.Instance.replaceNow(new HomeSdkScreen(new HomeSdkScreen.HomeScreenDelegate() {
            @Override
            public boolean onBack() {
                delegateCalls.add("back");
                return true;
            }

            @Override
            public void onCallConsultant() {
                delegateCalls.add("consultant");
            }

            @Override
            public void onCallProvider(User.ProviderRole providerRole) {
                delegateCalls.add(providerRole);
            }

            @Override
            public void onSupport() {
                delegateCalls.add("support");
            }
        }, Sdk.getInstance().getLanguageManager()));
    }

    @Test
    public void homeListsTheOrganisationsProvidersAndCallsTheTappedOne() throws Exception {
        // The expected providers come from BackendStub.DATA_FILE rather than being hard-coded in
        // the test.
        JsonArray providers = new JsonParser().parse(new FileReader(BackendStub.DATA_FILE))
                .getAsJsonObject().getAsJsonArray("providers");
        showHome();
        LinearLayout container = activity.findViewById(R.id.providers_container);
        // The list fills asynchronously, so this waits up to 200 rounds of 25 ms, about 5 s,
        // idling the main looper between checks.
        for (int i = 0; i < 200 && container.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(providers.size(), container.getChildCount());
        for (int i = 0; i < providers.size(); i++) {
            assertEquals(providers.get(i).getAsJsonObject().get("name").getAsString(),
                    ((Button) container.getChildAt(i)).getText().toString());
        }
        // Tapping the last button checks the button-to-role mapping beyond the first entry.
        int last = providers.size() - 1;
        container.getChildAt(last).performClick();
        JsonObject tapped = providers.get(last).getAsJsonObject();
        // The tap must be the first delegate call, and its role must match the tapped entry's
        // roleId and name.
        User.ProviderRole role = (User.ProviderRole) delegateCalls.get(0);
        assertEquals(tapped.get("roleId").getAsInt(), role.getId());
        assertEquals(tapped.get("name").getAsString(), role.getName());
    }

    @Test
    public void consultantSupportAndBackReachTheDelegate() {
        showHome();
        activity.findViewById(R.id.call_consultant_button).performClick();
        activity.findViewById(R.id.support_button).performClick();
        activity.onBackPressed();

        // Order matters: the list must be consultant, support, back, the order in which the
        // actions were performed.
        assertEquals(Arrays.<Object>asList("consultant", "support", "back"), delegateCalls);
    }

    @Test
    public void supportShowsTheEmailAndHidesTheAbsentPhone() {
        // Support info comes from the settings built in set-up, where the second PacifySupportInfo
        // argument is a single space. The test expects the phone view to be GONE for it.
        UIRouter.Instance.replaceNow(new SupportSdkScreen(Sdk.getInstance().getPacifySettings().getSupportInfo()));

        TextView email = activity.findViewById(R.id.support_email);
        assertEquals("help@example.org", email.getText().toString());
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.support_phone).getVisibility());
    }
}
