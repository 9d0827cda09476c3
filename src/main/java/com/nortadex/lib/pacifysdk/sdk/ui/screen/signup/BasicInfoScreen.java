package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.core.api.rest.exception.PacifyException;
import com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableCompletableObserver;
import com.nortadex.lib.pacifysdk.sdk.interactor.ValidateEmailUseCase;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;
import com.nortadex.lib.pacifysdk.sdk.repository.UserRepository;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Collects the user's first name and email, checks the email through the user repository, and
 * moves to the next step only if the check completes.
 */
public final class BasicInfoScreen extends BaseScreen<BasicInfoScreenView> {
  private final SignUpDataScrap signUpDataScrap;
  private final NoResultSignUpScreenDelegate<BasicInfoScreen> delegate;
  private final ValidateEmailUseCase validateEmailUseCase;

  public BasicInfoScreen(final SignUpDataScrap signUpDataScrap,
                         final UserRepository userRepository,
                         final NoResultSignUpScreenDelegate<BasicInfoScreen> delegate) {
    this.signUpDataScrap = signUpDataScrap;
    this.delegate = delegate;
    this.validateEmailUseCase = new ValidateEmailUseCase(userRepository);
  }

  @Override
  protected BasicInfoScreenView createView(final Context context) {
    return new BasicInfoScreenView(context);
  }

  @Override
  protected void onShow(final Context context) {
    super.onShow(context);
    getView().bindEntity(signUpDataScrap);
  }

  @Override
  protected void onHide(final Context context) {
    super.onHide(context);
    // Saves the typed values whenever the screen is hidden, so they can be shown again when the
    // user returns to this step.
    updateScrapData();
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  private void moveNext() {
    // The scrap is updated before the delegate is told, so the next step sees the current name and
    // email.
    updateScrapData();
    delegate.onNext(this);
  }

  private void updateScrapData() {
    signUpDataScrap.setFirstName(getView().getFirstName());
    signUpDataScrap.setEmail(getView().getEmail());
  }

  /**
   * The spinner shows on subscribe and hides on either outcome. Results arrive on the main thread
   * because they touch the view. Only completion advances. An error shows a toast and leaves the
   * user here.
   */
  void proceedNext(final String email) {
    addToDisposableBag(
        validateEmailUseCase.execute(email)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> showLoadingSpinner("Checking email..."))
            .doOnEvent((ignore) -> hideLoadingSpinner())
            .subscribeWith(new PacifyErrorAwareDisposableCompletableObserver() {
              @Override
              public void onComplete() {
                moveNext();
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
}
