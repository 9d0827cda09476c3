package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseScreen;

/**
 * The first sign-up step. It carries no data and only forwards Next and Back to the delegate.
 */
public final class IntroScreen extends BaseScreen<IntroScreenView> {
  private final NoResultSignUpScreenDelegate<IntroScreen> delegate;

  public IntroScreen(final NoResultSignUpScreenDelegate<IntroScreen> delegate) {
    this.delegate = delegate;
  }

  @Override
  protected IntroScreenView createView(final Context context) {
    return new IntroScreenView(context);
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }


  /**
   * Null is passed because this step has no result.
   */
  void proceedNext() {
    delegate.onNext(this, null);
  }

  public boolean handleBack() {
    return delegate.onBack(this);
  }
}
