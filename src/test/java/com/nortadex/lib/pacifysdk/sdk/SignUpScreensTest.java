/*
 * Walks the sign-up screens SdkFlowCoordinator shows to a user the backend doesn't know. Tests
 * type into fields and click buttons on whatever screen UIRouter shows. IO work runs on the test
 * thread through the trampoline scheduler, and settle advances the main looper one second so
 * posted results arrive before each assertion. launchSignUpToBasicInfo and launchSignUpToPromoCode
 * build on each other to reach a test's starting screen. setConnected flips Robolectric's fake
 * connectivity, and BackendStub.lastRequest and getUser show what the screens sent.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyEnvironment;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySupportInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.manager.analytics.AnalyticsManager;
import com.nortadex.lib.pacifysdk.sdk.ui.SdkMainActivity;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.BasicInfoSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.FinalSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PaymentDetailsSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PointOfSaleSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PromoCodeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.SignUpScreenDelegate;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.SubscriptionPlansSdkScreen;
import com.nortadex.pacify.framework.core.model.Color;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.Environment;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.nortadex.stubs.backend.BackendStub;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-up screens as SdkFlowCoordinator wires them for an unknown user, against the backend
 * stand-in. Requests run on the test thread; their results arrive through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpScreensTest {

    // From the stand-in's data (stubs/backend/data.json).
    private static final String ORG_API_KEY = "org-api-key-0001";
    /**
     * A session token the stub has no user for, which leads to sign-up.
     */
    private static final String NEW_SESSION_TOKEN = "session-token-new-mother";
    /**
     * An address no stub user has, so email validation accepts it.
     */
    private static final String FREE_EMAIL = "new.mother@example.com";

    /**
     * Fresh per test, stopped in tearDown.
     */
    private BackendStub backend;

    @Before
    public void setUp() {
        backend = BackendStub.start(0);
        System.setProperty("pacify.api.url", backend.getUrl());
        // Work scheduled on Schedulers.io() runs at once on the subscribing thread; reset in
        // tearDown.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        System.clearProperty("pacify.api.url");
        backend.stop();
    }

    /**
     * Sets the environment, initializes the SDK and builds SdkMainActivity so the router has an
     * activity to show screens in. Only the last name is given, so first name and email must be
     * typed. Returns the input data for the coordinator.
     */
    private static SdkInputData startSdk(String sessionToken) {
        Color color = Color.BLACK;
        PacifySdkSettings settings = new PacifySdkSettings(
                new PacifyAppearance(color, color, color, color, color, color, new ColorDrawable()),
                PacifyEnvironment.Production, PacifySupportInfo.empty(), "Test");
        Environment.setCurrent(settings.getPacifyEnvironment().getEnvironment());
        SdkInputData inputData = new SdkInputData(new TokensInfo(new Token(ORG_API_KEY), new Token(sessionToken)),
                Coupon.notExists(), new PacifyUserData(null, null, "Mother"), settings);
        Sdk.initialize(RuntimeEnvironment.getApplication(), inputData, new CompositeDisposable());
        Robolectric.buildActivity(SdkMainActivity.class).setup();
        return inputData;
    }

    /**
     * Launches the flow for a user the backend doesn't know, which leads to the intro, and goes on
     * to basic info.
     */
    private void launchSignUpToBasicInfo() {
        SdkInputData inputData = startSdk(NEW_SESSION_TOKEN);
        // The coordinator gets the same input data; settle delivers the results of its launch so
        // the intro is current before next is clicked.
        new SdkFlowCoordinator(Sdk.getInstance().getLanguageManager(),
                new AnalyticsManager(RuntimeEnvironment.getApplication()), inputData, new CompositeDisposable())
                .launch();
        settle();
        click(R.id.next_button);
        assertCurrent(BasicInfoSdkScreen.class);
    }

    private void launchSignUpToPromoCode() {
        // Next on basic info validates the email with the backend before moving on.
        launchSignUpToBasicInfo();
        type(R.id.first_name_edit_text, "Mia");
        type(R.id.email_edit_text, FREE_EMAIL);
        click(R.id.next_button);
        assertCurrent(PromoCodeSdkScreen.class);
    }

    /**
     * Runs every main-looper task due within one second of fake time, including delayed ones.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View currentView() {
        return UIRouter.Instance.getCurrentScreen().getView();
    }

    private static void type(int editTextId, String text) {
        ((EditText) currentView().findViewById(editTextId)).setText(text);
    }

    /**
     * Settles after each click so any result reaches the screen before the caller asserts.
     */
    private static void click(int viewId) {
        currentView().findViewById(viewId).performClick();
        settle();
    }

    /**
     * Replaces the active network on the application's ConnectivityManager shadow; detailed state
     * and state flip together.
     */
    private static void setConnected(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Exact class, so a subclass doesn't count.
     */
    private static void assertCurrent(Class<?> screenType) {
        assertEquals(screenType, UIRouter.Instance.getCurrentScreen().getClass());
    }

    @Test
    public void anEmptyOrMalformedFieldKeepsBasicInfoFromGoingOn() {
        launchSignUpToBasicInfo();

        type(R.id.first_name_edit_text, "Mia");
        // An address without '@' keeps the user on basic info.
        type(R.id.email_edit_text, "mia.example.com");
        click(R.id.next_button);
        assertCurrent(BasicInfoSdkScreen.class);

        // A first name of only a space also keeps the user there.
        type(R.id.first_name_edit_text, " ");
        type(R.id.email_edit_text, FREE_EMAIL);
        click(R.id.next_button);
        assertCurrent(BasicInfoSdkScreen.class);
        // No validate_email request at all: both cases were refused before reaching the backend.
        assertNull(backend.lastRequest("users/validate_email"));
    }

    @Test
    public void aTakenEmailShowsTheServersMessageAndAFreeOnePasses() {
        launchSignUpToBasicInfo();
        type(R.id.first_name_edit_text, "Mia");

        type(R.id.email_edit_text, "anna.active@example.com");
        click(R.id.next_button);
        assertCurrent(BasicInfoSdkScreen.class);
        // The backend's error message is shown word for word as a toast.
        assertEquals("Email has already been taken", ShadowToast.getTextOfLatestToast());

        type(R.id.email_edit_text, FREE_EMAIL);
        click(R.id.next_button);
        assertCurrent(PromoCodeSdkScreen.class);
    }

    @Test
    public void aCouponCodeLeadsToPlans() {
        launchSignUpToPromoCode();

        // A coupon code leads to plans, unlike the organisation code in PacifySdkTest, which skips
        // them.
        type(R.id.promo_code_edit_text, "WELCOME20");
        click(R.id.apply_button);
        assertCurrent(SubscriptionPlansSdkScreen.class);
    }

    @Test
    public void aChosenPlanAndCardReachPaymentAndBuildTheSignUpEntry() {
        launchSignUpToPromoCode();
        // Skipping the code leads to plans as well.
        click(R.id.skip_button);
        assertCurrent(SubscriptionPlansSdkScreen.class);
        // A RecyclerView makes no item views until measured and laid out; an exact 1000 by 2000
        // size gives it room for child 0.
        RecyclerView plans = currentView().findViewById(R.id.plans_recycler_view);
        plans.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        plans.layout(0, 0, 1000, 2000);
        // Clicks the first plan, which the sign-up body below shows is "monthly".
        plans.getChildAt(0).performClick();
        settle();
        assertCurrent(PaymentDetailsSdkScreen.class);

        // This card number differs from the accepted one below only in its last digit; it is
        // refused with no sign-up request.
        type(R.id.card_number_edit_text, "4111111111111112");
        type(R.id.expiration_date_edit_text, "12/40");
        type(R.id.cvv_edit_text, "123");
        type(R.id.zip_edit_text, "94105");
        click(R.id.next_button);
        assertNull(backend.lastRequest("patient/signup"));

        type(R.id.card_number_edit_text, "4111111111111111");
        // Month 13 is refused as well, again before any request.
        type(R.id.expiration_date_edit_text, "13/40");
        click(R.id.next_button);
        assertNull(backend.lastRequest("patient/signup"));

        // A card is good through the end of its expiry month.
        type(R.id.expiration_date_edit_text, new SimpleDateFormat("MM/yy", Locale.US).format(new Date()));
        click(R.id.next_button);

        // The stand-in's billing answers unpaid, so the user stays to pay again.
        assertCurrent(PaymentDetailsSdkScreen.class);
        // Compared with the localized string, so the test holds in whatever language the SDK uses.
        assertEquals(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.invalid_billing_information),
                ShadowToast.getTextOfLatestToast());
        // The body carries the chosen plan code, the typed first name and, somewhere in its JSON,
        // the card number.
        JsonObject signUp = backend.lastRequest("patient/signup");
        assertEquals("monthly", signUp.get("planCode").getAsString());
        assertEquals("Mia", signUp.get("firstName").getAsString());
        assertTrue(signUp.toString().contains("4111111111111111"));

        // Paid, but the sign-in after the sign-up fails offline: next then signs in again.
        backend.setBillingPaid(true);
        // Clicked without settling, so the network is cut before the main looper delivers the
        // sign-up result and the sign-in that follows it fails.
        currentView().findViewById(R.id.next_button).performClick();
        setConnected(false);
        settle();
        assertCurrent(PaymentDetailsSdkScreen.class);
        // Back online, next signs in again and reaches the final screen.
        setConnected(true);
        click(R.id.next_button);
        assertCurrent(FinalSdkScreen.class);
    }

    @Test
    public void pointOfSalePostsWhatWasEntered() {
        // Behind the custom features key check: the screen is shown as the coordinator shows it
        // to a user who has just signed up and signed in.
        startSdk("session-token-active");
        Sdk sdk = Sdk.getInstance();
        // Subscribed without waiting; the settle below delivers the sign-in so the session holds a
        // user before the screen posts.
        sdk.getSdkUserSession().signIn(new AuthenticationParams(sdk.getTokensInfo().getOrganizationApiKey(),
                sdk.getTokensInfo().getUserSessionToken())).subscribe();
        final boolean[] movedOn = {false};
        // Built as the coordinator builds it, with the SDK's client, network status manager and
        // language manager; the delegate only records onNext.
        UIRouter.Instance.push(new PointOfSaleSdkScreen(sdk.getPacifyHttpClient(), sdk.getNetworkStatusManager(),
                new SignUpScreenDelegate<PointOfSaleSdkScreen, Void>() {
                    @Override
                    protected void onNext(PointOfSaleSdkScreen fromScreen, Void result) {
                        movedOn[0] = true;
                    }
                }, sdk.getLanguageManager()));
        settle();

        type(R.id.point_of_sale_edit_text, "Corner Pharmacy");
        click(R.id.submit_button);

        assertTrue(movedOn[0]);
        // The typed value must be stored on the signed-in user under point_of_sale.
        assertEquals("Corner Pharmacy", backend.getUser("session-token-active").get("point_of_sale").getAsString());
    }
}
