package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.sdk.model.entity.CreditCardInfo;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseScreen;

public final class PaymentDetailsScreen extends BaseScreen<PaymentDetailsScreenView> {
  private final SignUpDataScrap signUpDataScrap;
  private final SignUpScreenDelegate<PaymentDetailsScreen, SignUpDataScrap.PaymentEntity> delegate;

  public PaymentDetailsScreen(final SignUpDataScrap signUpDataScrap,
                              final SignUpScreenDelegate<PaymentDetailsScreen, SignUpDataScrap.PaymentEntity> delegate) {
    this.signUpDataScrap = signUpDataScrap;
    this.delegate = delegate;
  }

  @Override
  protected PaymentDetailsScreenView createView(final Context context) {
    return new PaymentDetailsScreenView(context);
  }

  @Override
  protected void onShow(final Context context) {
    super.onShow(context);
    // Restores any payment data and the chosen plan held in the sign-up scrap.
    getView().bindEntities(signUpDataScrap.getPaymentEntity(), signUpDataScrap.getSubscriptionPlan());
  }

  @Override
  protected void onHide(final Context context) {
    super.onHide(context);
    // The current form is stored on every hide, even if incomplete, so returning to this step
    // shows what was typed.
    signUpDataScrap.setPaymentInfo(Optional.of(collectPaymentEntity()));
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  void proceedNext() {
    // Reads the form again at this moment rather than using the value stored on hide.
    delegate.onNext(this, collectPaymentEntity());
  }

  /**
   * Builds the entity from the current field values. An absent expiration date is passed on as
   * null.
   */
  private SignUpDataScrap.PaymentEntity collectPaymentEntity() {
    final CreditCardInfo ccInfo = new CreditCardInfo(
        getView().getCreditCardNumber(),
        getView().getCreditCardCvv(),
        getView().getCreditCardExpirationDate().orNull(),
        "12345"
    );

    return new SignUpDataScrap.PaymentEntity(
        getView().getFirstName(),
        getView().getLastName(),
        Optional.of(ccInfo));
  }
}
