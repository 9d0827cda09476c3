package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.core.api.rest.exception.PacifyException;
import com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableSingleObserver;
import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.sdk.interactor.GetCouponInfoUseCase;
import com.nortadex.lib.pacifysdk.sdk.model.entity.Coupon;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;
import com.nortadex.lib.pacifysdk.sdk.model.entity.promocode.OrgRegCode;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Optional promo code step. It either checks an entered code and passes the result on, or skips
 * with an absent result.
 */
public final class PromoCodeScreen extends BaseScreen<PromoCodeScreenView> {
  private final SignUpDataScrap signUpDataScrap;
  private final SignUpScreenDelegate<PromoCodeScreen, Optional<OrgRegCode>> delegate;

  public PromoCodeScreen(final SignUpDataScrap signUpDataScrap,
                         final SignUpScreenDelegate<PromoCodeScreen, Optional<OrgRegCode>> delegate) {
    this.signUpDataScrap = signUpDataScrap;
    this.delegate = delegate;
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  @Override
  protected PromoCodeScreenView createView(final Context context) {
    return new PromoCodeScreenView(context);
  }

  @Override
  protected void onShow(final Context context) {
    super.onShow(context);
    // When no coupon is stored, the view is bound with Coupon.notExists().
    getView().bindEntity(signUpDataScrap.getCoupon().or(Coupon.notExists()));
  }

  @Override
  protected void onHide(final Context context) {
    super.onHide(context);

    // Empty promo text is stored as Coupon.notExists(), wrapped in Optional.of. So after any hide
    // the scrap holds a coupon value, never an absent one.
    final Coupon coupon = getView().getPromoCodeText()
        .map(promoCode -> Coupon.create(promoCode))
        .or(Coupon.notExists());

    signUpDataScrap.setCoupon(Optional.of(coupon));
  }

  /**
   * With no code entered this returns silently: no request is made and the screen stays. Only a
   * successful lookup advances. On error a toast is shown and the user stays here, and the spinner
   * hides in both cases.
   */
  void checkPromoCode(final Optional<String> promoCode) {
    final Optional<Coupon> promoCodeCoupon = promoCode.map(
        (promoCodeAsString) -> Coupon.create(promoCodeAsString));
    if (promoCodeCoupon.isAbsent()) {
      return;
    }

    final GetCouponInfoUseCase useCase = new GetCouponInfoUseCase(
        getHttpClient(),
        getSdk().getTokensInfo().getOrganizationApiKey()
    );

    addToDisposableBag(
        useCase.execute(promoCodeCoupon.get())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> showLoadingSpinner("Processing code..."))
            .doOnEvent((orgRegCode, throwable) -> hideLoadingSpinner())
            .subscribeWith(new PacifyErrorAwareDisposableSingleObserver<OrgRegCode>() {
              @Override
              public void onSuccess(final OrgRegCode orgRegCode) {
                proceedNext(Optional.of(orgRegCode));
              }

              @Override
              public void onPacifyError(final PacifyException exception) {
                showToast(exception.getErrorMessage());
              }

              @Override
              public void onUnknownError(final Throwable throwable) {
                showToast(R.string.unknown_error);
              }
            })
    );
  }

  void skip() {
    // Skipping sends an absent code to the delegate without any server lookup.
    proceedNext(Optional.absent());
  }

  private void proceedNext(final Optional<OrgRegCode> orgRegCode) {
    delegate.onNext(this, orgRegCode);
  }
}
