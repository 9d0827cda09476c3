/*
 * Drives the SDK's user flow through a screen router. It signs the user in with the organization
 * key and session token from the input data, and shows home on success. On a user-not-found error
 * it walks the user through intro, basic info, promo code, plan and payment screens, then sends a
 * sign-up request. A video call that ends with an expired membership reuses the promo code, plan
 * and payment screens for a subscribe request. flowState records which path is active,
 * signUpDataScrap collects entries across screens, and every Rx subscription goes into the
 * caller's CompositeDisposable.
 */
package com.nortadex.lib.pacifysdk.sdk;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.SignUpEntry;
import com.nortadex.lib.pacifysdk.sdk.manager.analytics.AnalyticsManager;
import com.nortadex.lib.pacifysdk.sdk.manager.analytics.PacifyAnalyticsEvent;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.HomeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.SupportSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.BasicInfoSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.FinalSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.IntroSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.NoResultSignUpScreenDelegate;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PaymentDetailsSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PointOfSaleSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PromoCodeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.SignUpDataScrap;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.SignUpScreenDelegate;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.SubscriptionPlansSdkScreen;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiException;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiRubyV3Exception;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.PacifyErrorCode;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableCompletableObserver;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableSingleObserver;
import com.nortadex.pacify.framework.core.calls.video.VideoCallCoordinator;
import com.nortadex.pacify.framework.core.calls.video.entity.VideoCallSettings;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.TimeInterval;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.User;
import com.nortadex.pacify.framework.core.model.promocode.CouponRegCode;
import com.nortadex.pacify.framework.core.model.promocode.RegCode;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.nortadex.pacify.framework.core.ui.screen.WaitingScreen;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.apache.commons.lang3.StringUtils;

/**
 * Each instance owns one completion subject, and a terminated subject ignores later events. So one
 * instance can report the end of only one run of the flow.
 */
final class SdkFlowCoordinator {

    /**
     * Static fields
     */
    private static final TimeInterval CALL_CONSIDERED_AS_MISSED_AFTER_TIMEOUT = TimeInterval.ofMinutes(3);

    /**
     * Managers
     */
    private final AnalyticsManager analyticsManager;
    /**
     * Used for the localized waiting-screen text and the toasts shown here. The screens themselves
     * are given the Sdk singleton's language manager instead.
     */
    private final LanguageManager languageManager;

    /**
     * Other
     */
    private final PacifyHttpClient httpClient;
    /**
     * Captured once at construction. httpClient and all repositories, sessions and managers used
     * below are read from it.
     */
    private final Sdk sdk;
    private final UIRouter uiRouter;
    /**
     * One scrap is shared by every sign-up and subscribe screen. Values set on one screen stay
     * visible to later screens and to toSignUpEntry when the request is built.
     */
    private final SignUpDataScrap signUpDataScrap;
    /**
     * Never emits items. succeed sends onComplete and fail sends onError, and launch hands this to
     * the caller as a Completable that ends on either.
     */
    private final PublishSubject<Object> sdkFlowCompletionSignal;
    /**
     * Owned by the caller. Disposing it cancels any pending sign-in or sign-up request along with
     * its callbacks.
     */
    private final CompositeDisposable rxSubscriptionsAccumulator;
    private final SdkInputData sdkInputData;
    /**
     * Starts as None. It is set to SignIn on every signIn call, SigningUp after user-not-found,
     * and Subscribing after an expired membership. It decides which analytics events are sent and
     * what finishFlow requests.
     */
    private FlowState flowState;
    /**
     * SigningUp or Subscribing, kept from the last sign-up or subscribe request for the sign-in
     * after it, which may be tried again.
     */
    private FlowState requestFlowState;

    /**
     * Only wires dependencies. No screen is shown and no request starts until launch is called.
     */
    SdkFlowCoordinator(LanguageManager languageManager,
                       AnalyticsManager analyticsManager,
                       SdkInputData sdkInputData,
                       CompositeDisposable rxSubscriptionsAccumulator) {
        this.languageManager = languageManager;
        this.analyticsManager = analyticsManager;
        sdk = Sdk.getInstance();
        httpClient = sdk.getPacifyHttpClient();
        uiRouter = UIRouter.Instance;

        this.sdkInputData = sdkInputData;
        sdkFlowCompletionSignal = PublishSubject.create();
        this.rxSubscriptionsAccumulator = rxSubscriptionsAccumulator;
        // Seeds the scrap with the host-provided user data and coupon, so the sign-up screens can
        // start from them.
        signUpDataScrap = new SignUpDataScrap(sdkInputData.getPacifyUserData(),
                sdkInputData.getCoupon());
        flowState = FlowState.None;
    }

    /**
     * flowState is set when this method is called, not when the returned Single is subscribed.
     * Callers therefore see SignIn as soon as the sign-in is built.
     */
    private Single<User> signIn() {
        flowState = FlowState.SignIn;
        return sdk.getSdkUserSession()
                .signIn(new AuthenticationParams(sdkInputData.getTokensInfo().getOrganizationApiKey(),
                        sdkInputData.getTokensInfo().getUserSessionToken()));
    }

    /**
     * Changes the state before moveToIntro so the intro visit is already counted by
     * reportAnalyticsEvent, which only reports in SigningUp.
     */
    private void signUp() {
        flowState = FlowState.SigningUp;
        moveToIntro();
    }

    /**
     * Subscribes to the sign-in right away and shows the waiting screen on subscription. A
     * returned User leads to home. A user-not-found error starts sign-up, and any other error
     * fails the returned Completable.
     */
    Completable launch() {
        addToDisposableBag(signIn()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showCheckMembershipScreen();
                    }
                })
                .subscribeWith(new PacifyErrorAwareDisposableSingleObserver<User>() {
                    @Override
                    public void onSuccess(User value) {
                        moveToHome();
                    }

                    @Override
                    public void onPacifyError(PacifyApiException e) {
                        // Only the UserNotFound code starts sign-up. For example, an expired-token
                        // error takes the else branch and ends the flow with that error.
                        if (PacifyApiRubyV3Exception.isOfErrorCode(e, PacifyErrorCode.UserNotFound)) {
                            signUp();
                        } else {
                            fail(e);
                        }
                    }

                    @Override
                    public void onUnknownError(Throwable e) {
                        fail(e);
                    }
                }));
        // The subject never emits items, so the Completable only reports completion or error.
        return sdkFlowCompletionSignal.ignoreElements();
    }

    /**
     * The waiting screen is shown with replaceNow. A back press on it completes the flow at once,
     * even while the sign-in is still pending.
     */
    private void showCheckMembershipScreen() {
        uiRouter.replaceNow(new WaitingScreen(languageManager.getLocalizedString(R.string.checking_membership),
                sdk.getPacifyAppearance(), languageManager, false, new WaitingScreen.WaitingScreenStubDelegate() {
            @Override
            public boolean onBackPressed() {
                succeed();
                return true;
            }
        }));
    }

    private void fail(Throwable error) {
        sdkFlowCompletionSignal.onError(error);
    }

    private void succeed() {
        sdkFlowCompletionSignal.onComplete();
    }

    /**
     * The intro replaces the current screen, while later steps are pushed on top of it. Back on
     * the intro completes the flow successfully instead of returning to the waiting screen.
     */
    private void moveToIntro() {
        reportAnalyticsEvent(PacifyAnalyticsEvent.SdkSignUpIntroVisited);
        uiRouter.replaceAnimated(new IntroSdkScreen(new NoResultSignUpScreenDelegate<IntroSdkScreen>() {
            @Override
            public void onNext(IntroSdkScreen introScreen) {
                moveToBasicInfo();
            }

            @Override
            protected boolean onBack(IntroSdkScreen fromScreen) {
                succeed();
                return true;
            }
        }, Sdk.getInstance().getLanguageManager()));
    }

    /**
     * Receives the shared scrap and the user repository, and moves to the promo code step when its
     * delegate reports next.
     */
    private void moveToBasicInfo() {
        reportAnalyticsEvent(PacifyAnalyticsEvent.SdkSignUpBasicInfoVisited);
        uiRouter.push(new BasicInfoSdkScreen(signUpDataScrap,
                sdk.getUserRepository(),
                new NoResultSignUpScreenDelegate<BasicInfoSdkScreen>() {
                    @Override
                    protected void onNext(BasicInfoSdkScreen fromScreen) {
                        moveToPromoCode();
                    }
                }, Sdk.getInstance().getLanguageManager()));
    }

    /**
     * Shared by sign-up and subscribe: subscribe enters the flow here directly, skipping intro and
     * basic info.
     */
    private void moveToPromoCode() {
        reportAnalyticsEvent(PacifyAnalyticsEvent.SdkSignUpRegCodeVisited);
        uiRouter.push(new PromoCodeSdkScreen(signUpDataScrap, httpClient, sdk.getNetworkStatusManager(),
                new SignUpScreenDelegate<PromoCodeSdkScreen, Optional<RegCode>>() {
                    @Override
                    public void onNext(PromoCodeSdkScreen fromScreen, Optional<RegCode> regCode) {
                        // The result is stored even when absent, so a previous code in the scrap
                        // is replaced by the latest entry.
                        signUpDataScrap.setRegCode(regCode);
                        // Example: a coupon code leads to plans. A present non-coupon code
                        // finishes at once with no plan and no payment. No code also leads to
                        // plans.
                        if (regCode.isPresent() && (regCode.get() instanceof CouponRegCode)) {
                            moveToPlans();
                        } else if (regCode.isPresent()) {
                            reportAnalyticsEvent(PacifyAnalyticsEvent.SdkSignUpWithoutPaymentCompleted);
                            finishFlow(Optional.<SubscriptionPlan>absent(), regCode);
                        } else {
                            moveToPlans();
                        }
                    }
                }, Sdk.getInstance().getLanguageManager()));
    }

    /**
     * The chosen plan is stored in the scrap and then handed to the payment step.
     */
    private void moveToPlans() {
        reportAnalyticsEvent(PacifyAnalyticsEvent.SdkSignUpPlansVisited);
        uiRouter.push(new SubscriptionPlansSdkScreen(signUpDataScrap, httpClient,
                new SignUpScreenDelegate<SubscriptionPlansSdkScreen, SubscriptionPlan>() {
                    @Override
                    public void onNext(SubscriptionPlansSdkScreen fromScreen,
                                       final SubscriptionPlan subscriptionPlan) {
                        signUpDataScrap.setSubscriptionPlan(Optional.of(subscriptionPlan));
                        moveToPayment(subscriptionPlan);
                    }
                }, sdk.getPacifyAppearance()));
    }

    /**
     * The plan is captured so finishFlow gets it directly. The code passed on is always absent
     * here, even when a coupon code was stored in the scrap earlier.
     */
    private void moveToPayment(final SubscriptionPlan subscriptionPlan) {
        reportAnalyticsEvent(PacifyAnalyticsEvent.SdkSignUpPaymentVisited);
        uiRouter.push(new PaymentDetailsSdkScreen(signUpDataScrap,
                new SignUpScreenDelegate<PaymentDetailsSdkScreen, SignUpDataScrap.PaymentEntity>() {
                    @Override
                    protected void onNext(PaymentDetailsSdkScreen fromScreen, SignUpDataScrap.PaymentEntity paymentEntity) {
                        // The payment data is saved in the scrap before finishFlow, because
                        // toSignUpEntry builds the request from the scrap.
                        signUpDataScrap.setPaymentInfo(Optional.of(paymentEntity));
                        reportAnalyticsEvent(PacifyAnalyticsEvent.SdkSignUpWithPaymentCompleted);
                        finishFlow(Optional.of(subscriptionPlan), Optional.<RegCode>absent());
                    }
                }, Sdk.getInstance().getLanguageManager(), sdk.getUserRepository()));
    }

    /**
     * The flowState parameter hides the field. Callers pass the state captured before the request,
     * because by now the field has been reset to SignIn by the sign-in after the request.
     */
    private void moveToFinal(final Optional<SubscriptionPlan> subscriptionPlan, final Optional<RegCode> validRegCode, final FlowState flowState) {
        uiRouter.replaceAnimated(new FinalSdkScreen(subscriptionPlan, validRegCode, new NoResultSignUpScreenDelegate<FinalSdkScreen>() {
            @Override
            protected void onNext(FinalSdkScreen fromScreen) {
                // The emptiness check also covers null before equals runs. The flag is true only
                // for a non-empty custom features key equal to the fixed string.
                Boolean customMedelaKeyProvided = !StringUtils
                        .isEmpty(Sdk.getInstance().getPacifySettings().getCustomOrgFeaturesKey())
                        && Sdk.getInstance().getPacifySettings().getCustomOrgFeaturesKey()
                        .equals("CUSTOM_FEATURES_KEY_PLACEHOLDER");
                // Example: a completed sign-up with the matching key goes to point of sale. A
                // resubscription, or a sign-up without that key, goes straight to home.
                if (flowState == FlowState.SigningUp && customMedelaKeyProvided) {
                    moveToPointOfSale();
                } else {
                    moveToHome();
                }
            }

            @Override
            protected boolean onBack(FinalSdkScreen fromScreen) {
                succeed();
                return true;
            }
        }, Sdk.getInstance().getLanguageManager()));
    }

    /**
     * The screen returns no value. Finishing it only leads to home.
     */
    private void moveToPointOfSale() {
        uiRouter.push(new PointOfSaleSdkScreen(httpClient, sdk.getNetworkStatusManager(),
                new SignUpScreenDelegate<PointOfSaleSdkScreen, Void>() {
                    @Override
                    protected void onNext(PointOfSaleSdkScreen fromScreen,
                                          Void screenEntity) {
                        moveToHome();
                    }
                }, Sdk.getInstance().getLanguageManager()));
    }

    /**
     * Home replaces the current screen, so each later path that ends here, such as final, point of
     * sale or a completed call, starts from a fresh home. Back on home completes the flow.
     */
    private void moveToHome() {
        uiRouter.replaceAnimated(new HomeSdkScreen(new HomeSdkScreen.HomeScreenDelegate() {

            @Override
            public boolean onBack() {
                succeed();
                return true;
            }

            @Override
            public void onCallConsultant() {
                // Calls need a connection. When offline, only a toast is shown and no call starts.
                if (sdk.getNetworkStatusManager().isOnline()) {
                    // Builds a provider role from the Lact role type's description and id, so the
                    // consultant call uses the same path as a chosen provider.
                    User.ProviderRole lactRole = new User.ProviderRole(User.UserRoleType.Lact.getDescription(),
                            User.UserRoleType.Lact.getId());
                    callTo(lactRole);
                } else {
                    uiRouter.showToast(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
                }
            }

            @Override
            public void onCallProvider(User.ProviderRole providerRole) {
                if (sdk.getNetworkStatusManager().isOnline()) {
                    callTo(providerRole);
                } else {
                    uiRouter.showToast(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
                }
            }

            @Override
            public void onSupport() {
                // Support details come from the input data's settings, not from the Sdk
                // singleton's settings.
                uiRouter.push(new SupportSdkScreen(sdkInputData.getPacifySettings().getSupportInfo()));
            }
        }, Sdk.getInstance().getLanguageManager()));
    }

    /**
     * Each call uses the current language and the three-minute interval held in the static field.
     */
    private void callTo(User.ProviderRole providerRole) {
        sdk.getVideoCallCoordinator()
                .startVideoCall(new VideoCallSettings(providerRole, Sdk.getInstance().getLanguageManager().getCurrentLanguage(),
                        CALL_CONSIDERED_AS_MISSED_AFTER_TIMEOUT), new VideoCallCoordinator.VideoCallDelegate() {
                    @Override
                    public void onCallStarted() {
                    }

                    @Override
                    public void onCallCompleted(Optional<? extends Throwable> withError) {
                        // Home is shown first for every completed call. Example: a call that ends
                        // with a MembershipExpired API error then starts subscribe, which pushes
                        // the promo code screen on top of that home. Any other error, or none,
                        // leaves the user on home.
                        moveToHome();
                        Optional<PacifyApiRubyV3Exception> errorWrapper = withError.toType(PacifyApiRubyV3Exception.class);
                        if (errorWrapper.isPresent() && errorWrapper.get()
                                .isErrorCode(PacifyErrorCode.MembershipExpired)) {
                            subscribe();
                        }
                    }
                });
    }

    private void subscribe() {
        // Set before moveToPromoCode so finishFlow later sends a subscribe request, and so no
        // sign-up analytics are reported on these screens.
        flowState = FlowState.Subscribing;

        // If the session holds a user, their email and first name are copied into the scrap before
        // the promo code step. Otherwise the scrap keeps its earlier values.
        if (sdk.getSdkUserSession().getUser().isPresent()) {
            User user = sdk.getSdkUserSession().getUser().get();
            signUpDataScrap.setEmail(user.getEmail());
            signUpDataScrap.setFirstName(user.getFirstName());
        }

        moveToPromoCode();
    }

    private void finishFlow(Optional<SubscriptionPlan> subscriptionPlan, Optional<RegCode> validRegCode) {
        // Only SigningUp and Subscribing send a request. SignIn here means the request went
        // through but the sign-in after it failed, so only the sign-in is tried again. In None,
        // finishing a step does nothing.
        switch (flowState) {
            case SigningUp:
                requestSignUp(subscriptionPlan, validRegCode);
                break;
            case Subscribing:
                requestSubscription(subscriptionPlan, validRegCode);
                break;
            case SignIn:
                signUpOrResubscribe(Completable.complete(), subscriptionPlan, validRegCode);
                break;
        }
    }

    /**
     * The entry is built from the scrap at the moment of finishing. The tokens come from the Sdk
     * singleton, not from sdkInputData.
     */
    private void requestSignUp(final Optional<SubscriptionPlan> subscriptionPlan, final Optional<RegCode> validRegCode) {
        SignUpEntry signUpData = signUpDataScrap.toSignUpEntry();
        signUpOrResubscribe(sdk.getUserRepository().signUp(sdk.getTokensInfo(), signUpData),
                subscriptionPlan, validRegCode);
    }

    /**
     * The token is absent when the session has no user or the user has no token. It is passed on
     * as an Optional either way.
     */
    private void requestSubscription(final Optional<SubscriptionPlan> subscriptionPlan, final Optional<RegCode> validRegCode) {
        SignUpEntry signUpData = signUpDataScrap.toSignUpEntry();
        Optional<Token> authenticityToken = sdk.getSdkUserSession()
                .getUser()
                .flatMap(new Function1<User, Optional<Token>>() {
                    @Override
                    public Optional<Token> call(User user) {
                        return user.getAuthToken();
                    }
                });
        signUpOrResubscribe(sdk.getUserRepository().requestSubscribe(authenticityToken, signUpData),
                subscriptionPlan, validRegCode);
    }

    /**
     * Example of a retry: a sign-up request succeeds with state SigningUp, so requestFlowState
     * becomes SigningUp. The sign-in after it fails and leaves flowState at SignIn. Finishing the
     * step again calls this method with an already completed Completable, keeps SigningUp, and
     * only signs in again.
     */
    private void signUpOrResubscribe(Completable signUpOrResubscribeNetworkRequest,
                                     final Optional<SubscriptionPlan> subscriptionPlan,
                                     final Optional<RegCode> validRegCode) {
        // Capture the state before the request. signIn() in onComplete below resets flowState to
        // SignIn, and moveToFinal needs to know whether this was a sign-up or a resubscription to
        // decide whether point of sale follows. A sign-in tried again keeps the captured state.
        if (flowState != FlowState.SignIn) {
            requestFlowState = flowState;
        }
        final FlowState storedFlowState = requestFlowState;
        // The request runs on the io scheduler and reports on the main thread. The spinner appears
        // when the request is subscribed.
        addToDisposableBag(signUpOrResubscribeNetworkRequest.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        uiRouter.showLoadingSpinner(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.posting_data));
                    }
                })
                .subscribeWith(new PacifyErrorAwareDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // After the sign-up or subscribe request succeeds, sign in again with the
                        // same organization key and session token before showing the final screen.
                        // This call leaves flowState at SignIn, so a retried step only signs in.
                        addToDisposableBag(signIn()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnEvent(new BiConsumer<User, Throwable>() {
                                    @Override
                                    public void accept(User user, Throwable throwable) throws Exception {
                                        uiRouter.hideLoadingSpinner();
                                    }
                                })
                                .subscribeWith(new PacifyErrorAwareDisposableSingleObserver<User>() {
                                    @Override
                                    public void onSuccess(User registeredUser) {
                                        uiRouter.hideLoadingSpinner();
                                        // storedFlowState, not the current field, tells
                                        // moveToFinal whether this was a sign-up.
                                        moveToFinal(subscriptionPlan, validRegCode, storedFlowState);
                                    }

                                    @Override
                                    public void onPacifyError(PacifyApiException e) {
                                        uiRouter.hideLoadingSpinner();
                                        // An SdkUserWasNotCreated error gets a localized billing
                                        // message, and other API errors show their own message.
                                        // Only ExpiredSdkUserToken ends the flow. Every other
                                        // error leaves the user on the current screen, ready to
                                        // finish the step again.
                                        if (PacifyApiRubyV3Exception.isOfErrorCode(e, PacifyErrorCode.SdkUserWasNotCreated)) {
                                            uiRouter.showToast(languageManager.getLocalizedString(R.string.invalid_billing_information));
                                        } else {
                                            uiRouter.showToast(e.getMessage());
                                        }
                                        if (PacifyApiRubyV3Exception.isOfErrorCode(e, PacifyErrorCode.ExpiredSdkUserToken)) {
                                            fail(e);
                                        }
                                    }

                                    @Override
                                    public void onUnknownError(Throwable e) {
                                        uiRouter.hideLoadingSpinner();
                                        uiRouter.showToast(e.getMessage());
                                    }
                                }));
                    }

                    @Override
                    public void onPacifyError(PacifyApiException e) {
                        uiRouter.hideLoadingSpinner();
                        if (PacifyApiRubyV3Exception.isOfErrorCode(e, PacifyErrorCode.SdkUserWasNotCreated)) {
                            uiRouter.showToast(languageManager.getLocalizedString(R.string.invalid_billing_information));
                        } else {
                            uiRouter.showToast(e.getMessage());
                        }
                        if (PacifyApiRubyV3Exception.isOfErrorCode(e, PacifyErrorCode.ExpiredSdkUserToken)) {
                            fail(e);
                        }
                    }

                    @Override
                    public void onUnknownError(Throwable e) {
                        // Errors that are not API errors only show their message and never end the
                        // flow.
                        uiRouter.hideLoadingSpinner();
                        uiRouter.showToast(e.getMessage());
                    }
                }));
    }

    /**
     * Every subscription made here is tracked in the caller's bag, so its owner can cancel them
     * together.
     */
    private void addToDisposableBag(Disposable rxSubscription) {
        rxSubscriptionsAccumulator.add(rxSubscription);
    }

    /**
     * Events are reported only in SigningUp. Example: the payment-completed event is skipped
     * during subscribe, and also during a retried sign-in, when flowState is SignIn.
     */
    private void reportAnalyticsEvent(final PacifyAnalyticsEvent event) {
        if (flowState == FlowState.SigningUp) {
            analyticsManager.reportEvent(event);
        }
    }

    /**
     * Shows the offline toast when there is no connection and returns true in that case. The
     * status is read a second time for the return value.
     */
    private boolean isOfflineWithWarning() {
        if (!sdk.getNetworkStatusManager().isOnline()) {
            uiRouter.showToast(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
        }
        return !sdk.getNetworkStatusManager().isOnline();
    }

    /**
     * SigningUp and Subscribing mark which request finishFlow sends. SignIn covers the initial
     * sign-in and any sign-in after a request. None exists only before launch.
     */
    private enum FlowState {
        SigningUp,
        Subscribing,
        SignIn,
        None
    }
}
