/*
 * Lists subscription plans fetched from the SDK API and passes the plan the user picks to the
 * delegate. Each time the screen is shown, loadData builds a use case from the HTTP client and the
 * organisation API key and subscribes to it. While the request runs, a spinner shows. Errors
 * become toasts; on success the plans go to the view and a subscription to its click signal is
 * made. Both subscriptions are added to the screen's disposable bag, and the view is created with
 * the registration code held in the shared sign-up data.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.GetSubscriptionPlansUseCase;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiException;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableSingleObserver;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * Reads the registration code from the sign-up data but does not store the chosen plan there; only
 * the delegate receives it.
 */
public final class SubscriptionPlansSdkScreen extends BaseScreen<PlansScreenView> {
  private final SignUpDataScrap signUpDataScrap;
  private final PacifyHttpClient httpClient;
  /**
   * Typed with this screen and SubscriptionPlan, so the delegate gets the picked plan as the
   * step's result.
   */
  private final SignUpScreenDelegate<SubscriptionPlansSdkScreen, SubscriptionPlan> delegate;
  private final PacifyAppearance appearance;

  public SubscriptionPlansSdkScreen(final SignUpDataScrap signUpDataScrap,
                                    final PacifyHttpClient httpClient,
                                    final SignUpScreenDelegate<SubscriptionPlansSdkScreen, SubscriptionPlan> delegate,
                                    final PacifyAppearance appearance) {
    this.signUpDataScrap = signUpDataScrap;
    this.httpClient = httpClient;
    this.delegate = delegate;
    this.appearance = appearance;
  }

  @Override
  protected void onShow(final Context context) {
    super.onShow(context);
    // Plans are fetched again on every show, not only the first.
    loadData();
  }

  @Override
  protected PlansScreenView createView(final Context context) {
    final PlansScreenView view = new PlansScreenView(context);
    // The view gets the registration code as it stands when the view is created.
    view.bindRegCode(signUpDataScrap.getRegCode());
    return view;
  }

  /**
   * Styles come from the appearance given at construction.
   */
  @Override
  protected void applyStyles(final PacifyAppearance pacifyAppearance) {
    getView().applyStyles(appearance);
  }

  /**
   * Called from the click observer; what happens next is up to the delegate.
   */
  void proceedNext(final SubscriptionPlan subscriptionPlan) {
    delegate.onNext(this, subscriptionPlan);
  }

  private void loadData() {
    // A new use case is built on each load, taking the organisation API key from the SDK's tokens
    // at that moment.
    final GetSubscriptionPlansUseCase useCase = new GetSubscriptionPlansUseCase(
        httpClient,
        getSdk().getTokensInfo().getOrganizationApiKey()
    );

    // The spinner hides on success and on error alike. Plans and listeners are set on the main
    // thread because they touch the view.
    addToDisposableBag(
        useCase.execute(null)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> showLoadingSpinner("Retrieving plans"))
            .doOnEvent((subscriptionPlans, throwable) -> {
              hideLoadingSpinner();
            })
            .subscribeWith(new PacifyErrorAwareDisposableSingleObserver<List<SubscriptionPlan>>() {
              @Override
              public void onSuccess(List<SubscriptionPlan> subscriptionPlans) {
                getView().setSubscriptionPlans(subscriptionPlans);
                // Click handling is attached only after plans arrive, so no plan can be picked
                // before the list is filled.
                initListeners();
              }

              @Override
              public void onPacifyError(PacifyApiException exception) {
                // An API error is shown with the server's message as is.
                showToast(exception.getMessage());
              }

              @Override
              public void onUnknownError(Throwable throwable) {
                // Any other failure shows a generic string resource instead.
                showToast(R.string.unknown_error);
              }
            })
    );
  }

  /**
   * Each click on a plan goes straight to the delegate as this step's result.
   */
  private void initListeners() {
    addToDisposableBag(
        getView().subscriptionPlansClickSignal()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableObserver<SubscriptionPlan>() {
              @Override
              public void onNext(SubscriptionPlan subscriptionPlan) {
                // Each emitted plan is forwarded at once, with no check against earlier clicks.
                proceedNext(subscriptionPlan);
              }

              public void onError(Throwable e) {

              }

              public void onComplete() {

              }
            })
    );
  }
}
