/*
 * Sign-up step for the user's first name and email, backed by the shared SignUpDataScrap. Showing
 * the screen fills the view from the scrap. Hiding it, or moving on, writes the view's first name
 * and email back, so typed values survive going back and forth. proceedNext has the email checked
 * by ValidateEmailUseCase behind a loading spinner. Only a completed check saves the fields and
 * calls the delegate; a failed one shows a toast and leaves the user here.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.api.interactor.ValidateEmailUseCase;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiException;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableCompletableObserver;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class BasicInfoSdkScreen extends BaseScreen<BasicInfoScreenView> {
  private final SignUpDataScrap signUpDataScrap;
  private final NoResultSignUpScreenDelegate<BasicInfoSdkScreen> delegate;
  private final ValidateEmailUseCase validateEmailUseCase;
  private final LanguageManager languageManager;

  public BasicInfoSdkScreen(final SignUpDataScrap signUpDataScrap,
                            final SdkUserRepository userRepository,
                            final NoResultSignUpScreenDelegate<BasicInfoSdkScreen> delegate,
                            final LanguageManager languageManager) {
    this.signUpDataScrap = signUpDataScrap;
    this.delegate = delegate;
    this.validateEmailUseCase = new ValidateEmailUseCase(userRepository);
    this.languageManager = languageManager;
  }

  @Override
  protected BasicInfoScreenView createView(final Context context) {
    return new BasicInfoScreenView(context);
  }

  @Override
  protected void onShow(final Context context) {
    super.onShow(context);
    // The whole scrap is bound on every show, so the values saved at the last hide come back.
    getView().bindEntity(signUpDataScrap);
  }

  @Override
  protected void onHide(final Context context) {
    super.onHide(context);
    // Saving on hide keeps what was typed even when the user leaves without passing the email
    // check.
    updateScrapData();
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  private void moveNext() {
    // The scrap is updated before the delegate runs, so it already holds the typed values when the
    // delegate is told to move on.
    updateScrapData();
    delegate.onNext(this);
  }

  private void updateScrapData() {
    signUpDataScrap.setFirstName(getView().getFirstName());
    signUpDataScrap.setEmail(getView().getEmail());
  }

  void proceedNext(final String email) {
    // The email argument is what gets checked, while the saved email is read from the view again
    // in moveNext. doOnEvent runs on completion and on error alike, so the spinner is hidden
    // before either observer callback.
    addToDisposableBag(
        validateEmailUseCase.execute(email)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> showLoadingSpinner(languageManager.getLocalizedString(R.string.checking_email)))
            .doOnEvent((ignore) -> hideLoadingSpinner())
            .subscribeWith(new PacifyErrorAwareDisposableCompletableObserver() {
              @Override
              public void onComplete() {
                moveNext();
              }

              @Override
              public void onPacifyError(PacifyApiException exception) {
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
