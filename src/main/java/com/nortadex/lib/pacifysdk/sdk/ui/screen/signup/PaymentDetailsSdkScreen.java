/*
 * Payment step of sign-up. Showing it binds the scrap's stored payment entity and plan, and hiding
 * it stores a payment entity rebuilt from the view's fields, so card data survives navigation.
 * proceedNext hands the delegate a fresh entity built the same way. loadTaxRate fetches the rate
 * for a zip code through GetTaxRateUseCase so the view can show the plan's total.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.GetTaxRateUseCase;
import com.nortadex.lib.pacifysdk.sdk.entity.CreditCardInfo;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiException;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableSingleObserver;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.TaxRate;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Card details for the chosen plan. The plan's total with tax is shown once the zip code is known.
 */
public final class PaymentDetailsSdkScreen extends BaseScreen<PaymentDetailsScreenView> {
  private final SignUpDataScrap signUpDataScrap;
  private final SignUpScreenDelegate<PaymentDetailsSdkScreen, SignUpDataScrap.PaymentEntity> delegate;
  private final LanguageManager languageManager;
  private final GetTaxRateUseCase getTaxRateUseCase;

  public PaymentDetailsSdkScreen(final SignUpDataScrap signUpDataScrap,
                                 final SignUpScreenDelegate<PaymentDetailsSdkScreen, SignUpDataScrap.PaymentEntity> delegate,
                                 final LanguageManager languageManager,
                                 final SdkUserRepository userRepository) {
    this.signUpDataScrap = signUpDataScrap;
    this.delegate = delegate;
    this.languageManager = languageManager;
    // Built once per screen from the repository passed in.
    this.getTaxRateUseCase = new GetTaxRateUseCase(userRepository);
  }

  @Override
  protected PaymentDetailsScreenView createView(final Context context) {
    return new PaymentDetailsScreenView(context);
  }

  @Override
  protected void onShow(final Context context) {
    super.onShow(context);
    getView().bindEntities(signUpDataScrap.getPaymentEntity(), signUpDataScrap.getSubscriptionPlan());
  }

  @Override
  protected void onHide(final Context context) {
    super.onHide(context);
    // Always stored as present, built from whatever the fields hold at that moment, filled or
    // empty.
    signUpDataScrap.setPaymentInfo(Optional.of(collectPaymentEntity()));
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  void proceedNext() {
    // The delegate receives an entity read from the view at the moment of the call; the scrap is
    // written separately, in onHide.
    delegate.onNext(this, collectPaymentEntity());
  }

  /**
   * An error leaves the total unshown and the user free to go on.
   */
  void loadTaxRate(final String zipCode) {
    // doOnEvent runs on success and on error alike, so the spinner set up in doOnSubscribe is
    // hidden before either observer callback runs on the main thread.
    addToDisposableBag(
        getTaxRateUseCase.execute(zipCode)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> showLoadingSpinner(languageManager.getLocalizedString(R.string.retrieving_tax_rate)))
            .doOnEvent((taxRate, throwable) -> hideLoadingSpinner())
            .subscribeWith(new PacifyErrorAwareDisposableSingleObserver<TaxRate>() {
              @Override
              public void onSuccess(final TaxRate taxRate) {
                // The view gets the scrap's current plan with the returned rate; nothing is saved
                // to the scrap here.
                getView().showTotal(signUpDataScrap.getSubscriptionPlan(), taxRate);
              }

              @Override
              public void onPacifyError(final PacifyApiException exception) {
                // Server errors show their own message, and the total stays unshown.
                showToast(exception.getMessage());
              }

              @Override
              public void onUnknownError(final Throwable throwable) {
                // Any failure other than a PacifyApiException gets the generic message.
                showToast(R.string.unknown_error);
              }
            })
    );
  }

  private SignUpDataScrap.PaymentEntity collectPaymentEntity() {
    // A missing expiration date goes into CreditCardInfo as null.
    final CreditCardInfo ccInfo = new CreditCardInfo(
        getView().getCreditCardNumber(),
        getView().getCreditCardCvv(),
        getView().getCreditCardExpirationDate().orNull(),
        getView().getZipCode()
    );

    // The card holder is the user named on the basic info step.
    return new SignUpDataScrap.PaymentEntity(
        signUpDataScrap.getFirstName(),
        signUpDataScrap.getLastName(),
        Optional.of(ccInfo));
  }
}
