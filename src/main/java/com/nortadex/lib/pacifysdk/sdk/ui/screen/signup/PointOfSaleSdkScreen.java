/*
 * Posts the entered point of sale for the signed-in user and moves to the next step only when the
 * post completes. The view calls postPointOfSale, and the request runs through
 * PostPointOfSaleUseCase with the session's auth token. Results are observed on the main thread,
 * and the subscription is added to the screen's disposable bag.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.PostPointOfSaleUseCase;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiException;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableCompletableObserver;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Asks the newly signed-up user where the product was bought and posts it for the signed-in user.
 * Only a completed post moves on.
 */
public final class PointOfSaleSdkScreen extends BaseScreen<PointOfSaleScreenView> {
  private final PacifyHttpClient httpClient;
  private final NetworkStatusManager networkStatusManager;
  /**
   * The result type is Void, so this step passes only null onward.
   */
  private final SignUpScreenDelegate<PointOfSaleSdkScreen, Void> delegate;
  private final LanguageManager languageManager;

  public PointOfSaleSdkScreen(final PacifyHttpClient httpClient,
                              final NetworkStatusManager networkStatusManager,
                              final SignUpScreenDelegate<PointOfSaleSdkScreen, Void> delegate,
                              final LanguageManager languageManager) {
    this.httpClient = httpClient;
    this.networkStatusManager = networkStatusManager;
    this.delegate = delegate;
    this.languageManager = languageManager;
  }

  @Override
  protected PointOfSaleScreenView createView(final Context context) {
    return new PointOfSaleScreenView(context);
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  void postPointOfSale(final String pointOfSale) {
    // The offline check comes first, so no request or spinner starts. The user stays on the screen
    // with a toast.
    if (networkStatusManager.isOffline()) {
      showToast(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
      return;
    }
    // The user signed in again right after sign-up, so the session holds the token.
    final Token authenticityToken = getSdk().getSdkUserSession().getAuthToken().or(Token.NOT_VALID);
    // The spinner shows on subscribe, and doOnEvent hides it whether the post completes or fails.
    // When the session holds no token, Token.NOT_VALID from the line above is sent and the
    // server's answer decides the outcome.
    addToDisposableBag(
        new PostPointOfSaleUseCase(httpClient, authenticityToken).execute(pointOfSale)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> showLoadingSpinner(languageManager.getLocalizedString(R.string.posting_data)))
            .doOnEvent((ignore) -> hideLoadingSpinner())
            .subscribeWith(new PacifyErrorAwareDisposableCompletableObserver() {
              @Override
              public void onComplete() {
                // Null is passed because the result type is Void, and the delegate chooses the
                // next step.
                delegate.onNext(PointOfSaleSdkScreen.this, null);
              }

              @Override
              public void onPacifyError(PacifyApiException exception) {
                // Server errors show their own message and other failures show a generic text. In
                // both cases the user stays here and can submit again.
                showToast(exception.getMessage());
              }

              @Override
              public void onUnknownError(Throwable throwable) {
                showToast(R.string.unknown_error);
              }
            })
    );
  }
}
