/*
 * Promo code step of sign-up. Showing it binds the scrap's coupon, or Coupon.notExists() when none
 * is stored, and hiding it stores a coupon made from the typed text. checkPromoCode asks the
 * server about the code through GetCouponInfoUseCase and moves on only with the RegCode it
 * returns. skip moves on with no reg code. Both reach the delegate through proceedNext.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.GetCouponInfoUseCase;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiException;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableSingleObserver;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.promocode.RegCode;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class PromoCodeSdkScreen extends BaseScreen<PromoCodeScreenView> {
  private final SignUpDataScrap signUpDataScrap;
  private final PacifyHttpClient httpClient;
  private final NetworkStatusManager networkStatusManager;
  private final SignUpScreenDelegate<PromoCodeSdkScreen, Optional<RegCode>> delegate;
  private final LanguageManager languageManager;

  public PromoCodeSdkScreen(final SignUpDataScrap signUpDataScrap,
                            final PacifyHttpClient httpClient,
                            final NetworkStatusManager networkStatusManager,
                            final SignUpScreenDelegate<PromoCodeSdkScreen, Optional<RegCode>> delegate,
                            final LanguageManager languageManager) {
    this.signUpDataScrap = signUpDataScrap;
    this.httpClient = httpClient;
    this.networkStatusManager = networkStatusManager;
    this.delegate = delegate;
    this.languageManager = languageManager;
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  @Override
  protected PromoCodeScreenView createView(final Context context) {
    // Whether skipping is enabled comes from the SDK settings when the view is created.
    return new PromoCodeScreenView(context, getSdk().getPacifySettings().isSkipPromoCodeEnabled());
  }

  @Override
  protected void onShow(final Context context) {
    super.onShow(context);
    getView().bindEntity(signUpDataScrap.getCoupon().or(Coupon.notExists()));
  }

  @Override
  protected void onHide(final Context context) {
    super.onHide(context);

    // With no text from the view the stored coupon is Coupon.notExists(), so after a hide the
    // scrap's coupon is present either way; typed text is stored even if it was never checked.
    final Coupon coupon = getView().getPromoCodeText()
        .map(promoCode -> Coupon.create(promoCode))
        .or(Coupon.notExists());

    signUpDataScrap.setCoupon(Optional.of(coupon));
  }

  void checkPromoCode(final Optional<String> promoCode) {
    final Optional<Coupon> promoCodeCoupon = promoCode.map(
        (promoCodeAsString) -> Coupon.create(promoCodeAsString));
    // An absent code returns at once: no toast, no spinner and no request.
    if (promoCodeCoupon.isAbsent()) {
      return;
    }
    // Checked before the use case is built, so nothing is sent while offline.
    if (networkStatusManager.isOffline()) {
      showToast(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
      return;
    }

    // A new use case is made for each check, with the organization API key read from the SDK's
    // tokens at that moment.
    final GetCouponInfoUseCase useCase = new GetCouponInfoUseCase(
        httpClient,
        getSdk().getTokensInfo().getOrganizationApiKey()
    );

    // doOnEvent hides the spinner on success and on error, before the observer's callbacks run on
    // the main thread.
    addToDisposableBag(
        useCase.execute(promoCodeCoupon.get())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> showLoadingSpinner(languageManager.getLocalizedString(R.string.processing_code)))
            .doOnEvent((regCode, throwable) -> hideLoadingSpinner())
            .subscribeWith(new PacifyErrorAwareDisposableSingleObserver<RegCode>() {
              @Override
              public void onSuccess(final RegCode regCode) {
                // Only an accepted code moves the user on, carrying the RegCode as present.
                proceedNext(Optional.of(regCode));
              }

              @Override
              public void onPacifyError(final PacifyApiException exception) {
                // A rejected code shows the server's message and keeps the user on this step.
                showToast(exception.getMessage());
              }

              @Override
              public void onUnknownError(final Throwable throwable) {
                showToast(R.string.unknown_error);
              }
            })
    );
  }

  void skip() {
    // Moves on with an absent reg code, without contacting the server or reading the typed text.
    proceedNext(Optional.absent());
  }

  private void proceedNext(final Optional<RegCode> regCode) {
    delegate.onNext(this, regCode);
  }
}
