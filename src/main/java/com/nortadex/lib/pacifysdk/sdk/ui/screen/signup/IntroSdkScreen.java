/*
 * First sign-up step, with nothing to enter: its view shows the intro text from the SDK settings,
 * and moving on or going back is left to the delegate.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;

public final class IntroSdkScreen extends BaseScreen<IntroScreenView> {
  private final NoResultSignUpScreenDelegate<IntroSdkScreen> delegate;
  private final LanguageManager languageManager;

  public IntroSdkScreen(final NoResultSignUpScreenDelegate<IntroSdkScreen> delegate,
                        final LanguageManager languageManager) {
    this.delegate = delegate;
    this.languageManager = languageManager;
  }

  @Override
  protected IntroScreenView createView(final Context context) {
    // The intro text is read from the SDK settings each time the view is created, not held by the
    // screen.
    return new IntroScreenView(context, languageManager, getSdk().getPacifySettings().getIntroDescriptionText());
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }


  void proceedNext() {
    // No result: null goes to the delegate.
    delegate.onNext(this, null);
  }

  public boolean handleBack() {
    return delegate.onBack(this);
  }
}
