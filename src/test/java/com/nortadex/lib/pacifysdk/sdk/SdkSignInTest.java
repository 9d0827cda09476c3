/*
 * Signs in through the SdkUserSession that Sdk.initialize builds, and checks email validation
 * through the user repository, each against a fresh BackendStub. initializeSdk sets the global
 * environment, initializes the Sdk singleton with a given session token and returns it; signIn
 * sends that token with the organisation key. Results delivered on the main thread are redirected
 * to the trampoline scheduler, so blockingGet and TestObserver receive them. The hook is reset
 * after each test.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.graphics.drawable.ColorDrawable;

import com.nortadex.lib.pacifysdk.sdk.api.interactor.ValidateEmailUseCase;
import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyEnvironment;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySupportInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserSession;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiRubyV3Exception;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.PacifyErrorCode;
import com.nortadex.pacify.framework.core.model.Color;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.Environment;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.User;
import com.nortadex.stubs.backend.BackendStub;

import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in and the email check of the SDK built by Sdk.initialize, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSignInTest {

    // From the stand-in's data (stubs/backend/data.json).
    private static final String ORG_API_KEY = "org-api-key-0001";
    /**
     * Session token of a user the stub knows.
     */
    private static final String SESSION_TOKEN = "session-token-active";
    /**
     * Email of that user, also used as an address that is already taken.
     */
    private static final String USER_EMAIL = "anna.active@example.com";
    /**
     * Auth token the backend gives that user on sign-in.
     */
    private static final String USER_AUTH_TOKEN = "auth-token-active";

    private BackendStub backend;

    @Before
    public void startBackend() {
        backend = BackendStub.start(0);
        System.setProperty("pacify.api.url", backend.getUrl());
        // The session delivers on the main thread; let it deliver where the response arrives.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void stopBackend() {
        // Removes the trampoline hook so later tests get the real main-thread scheduler.
        RxAndroidPlugins.reset();
        System.clearProperty("pacify.api.url");
        backend.stop();
    }

    private static Sdk initializeSdk(String sessionToken) {
        // Colours don't matter to sign-in.
        Color color = Color.BLACK;
        PacifySdkSettings settings = new PacifySdkSettings(
                new PacifyAppearance(color, color, color, color, color, color, new ColorDrawable()),
                PacifyEnvironment.Production, PacifySupportInfo.empty(), "Test");
        // As PacifySdk.call does before it initializes the SDK.
        Environment.setCurrent(settings.getPacifyEnvironment().getEnvironment());
        // No coupon, and user data with every field null.
        Sdk.initialize(RuntimeEnvironment.getApplication(), new SdkInputData(
                new TokensInfo(new Token(ORG_API_KEY), new Token(sessionToken)),
                Coupon.notExists(), new PacifyUserData(null, null, null), settings), new CompositeDisposable());
        // The singleton just built by initialize.
        return Sdk.getInstance();
    }

    /**
     * As SdkFlowCoordinator signs in: with the tokens the SDK was started with.
     */
    private static Single<User> signIn(Sdk sdk) {
        // Sends the organisation key and session token from the SDK's own TokensInfo.
        return sdk.getSdkUserSession().signIn(new AuthenticationParams(
                sdk.getTokensInfo().getOrganizationApiKey(), sdk.getTokensInfo().getUserSessionToken()));
    }

    @Test
    public void signsInAKnownUserAndHoldsItAndItsToken() {
        Sdk sdk = initializeSdk(SESSION_TOKEN);

        // blockingGet can return only because the main-thread delivery was trampolined in
        // startBackend.
        User user = signIn(sdk).blockingGet();

        SdkUserSession session = sdk.getSdkUserSession();
        assertEquals(USER_EMAIL, user.getEmail());
        // After success the session holds the same user and the auth token the backend issued.
        assertEquals(user, session.getUser().get());
        assertEquals(USER_AUTH_TOKEN, session.getAuthToken().get().toString());
    }

    @Test
    public void anUnknownSessionTokenFailsWithUserNotFound() {
        // A token the stub has no user for.
        Sdk sdk = initializeSdk("unknown-session-token");

        TestObserver<User> observer = signIn(sdk).test();

        // Waits for the error, then matches its RubyV3 code; the session must hold no user
        // afterwards.
        observer.awaitTerminalEvent();
        observer.assertError(e -> PacifyApiRubyV3Exception.isOfErrorCode(e, PacifyErrorCode.UserNotFound));
        assertTrue(sdk.getSdkUserSession().getUser().isAbsent());
    }

    @Test
    public void validateEmailRefusesMalformedAndTakenAddressesAndAcceptsAFreeOne() {
        // The use case over the repository of a freshly initialized SDK.
        ValidateEmailUseCase validateEmail = new ValidateEmailUseCase(initializeSdk(SESSION_TOKEN).getUserRepository());

        // All four checks are started at once; each is awaited on its own below.
        TestObserver<Void> malformed = validateEmail.execute("anna.example.com").test();
        TestObserver<Void> taken = validateEmail.execute(USER_EMAIL).test();
        TestObserver<Void> free = validateEmail.execute("new.mother@example.com").test();
        TestObserver<Void> freeWithAmpersand = validateEmail.execute("tom&jerry@example.com").test();

        malformed.awaitTerminalEvent();
        // A malformed address must fail with any RubyV3 error; the code isn't pinned.
        malformed.assertError(PacifyApiRubyV3Exception.class);
        taken.awaitTerminalEvent();
        // A registered address must fail with UserAlreadyExists.
        taken.assertError(e -> PacifyApiRubyV3Exception.isOfErrorCode(e, PacifyErrorCode.UserAlreadyExists));
        free.awaitTerminalEvent();
        free.assertComplete();
        freeWithAmpersand.awaitTerminalEvent();
        // An address with '&', a character with meaning in URLs, must still pass as one valid
        // address.
        freeWithAmpersand.assertComplete();
    }
}
