package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.core.api.rest.exception.PacifyException;
import com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableSingleObserver;
import com.nortadex.lib.pacifysdk.sdk.interactor.GetSubscriptionPlansUseCase;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;
import com.nortadex.lib.pacifysdk.sdk.model.entity.promocode.SubscriptionPlan;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

public final class PlansScreen extends BaseScreen<PlansScreenView> {
  private final SignUpScreenDelegate<PlansScreen, SubscriptionPlan> delegate;

  public PlansScreen(final SignUpScreenDelegate<PlansScreen, SubscriptionPlan> delegate) {
    this.delegate = delegate;
  }

  @Override
  protected void onShow(final Context context) {
    super.onShow(context);
    // Plans are fetched again on every show, not only the first.
    loadData();
  }

  @Override
  protected PlansScreenView createView(final Context context) {
    return new PlansScreenView(context);
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  void proceedNext(final SubscriptionPlan subscriptionPlan) {
    delegate.onNext(this, subscriptionPlan);
  }

  private void loadData() {
    final GetSubscriptionPlansUseCase useCase = new GetSubscriptionPlansUseCase(
        getHttpClient(),
        getSdk().getTokensInfo().getOrganizationApiKey()
    );

    // The spinner hides on success and on error alike. Plans and listeners are set on the main
    // thread because they touch the view.
    addToDisposableBag(
        useCase.execute(null)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> showLoadingSpinner("Retrieving plans"))
            .doOnEvent((subscriptionPlen, throwable) -> {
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
              public void onPacifyError(PacifyException exception) {
                showToast(exception.getErrorMessage());
              }

              @Override
              public void onUnknownError(Throwable throwable) {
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
