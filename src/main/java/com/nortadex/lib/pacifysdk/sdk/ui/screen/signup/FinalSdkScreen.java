/*
 * Final sign-up step: the plan and reg code given to the constructor are bound once, when the view
 * is created, and are not read again on later shows. Forward and back both go to the delegate, and
 * forward carries no result.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.promocode.RegCode;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;

/**
 * The last sign-up step. It shows the chosen plan or the accepted reg code, if there is one, and
 * hands navigation back to the delegate.
 */
public final class FinalSdkScreen extends BaseScreen<FinalScreenView> {
  private final NoResultSignUpScreenDelegate<FinalSdkScreen> delegate;
  private final Optional<SubscriptionPlan> subscriptionPlan;
  private final Optional<RegCode> regCode;
  private final LanguageManager languageManager;

  public FinalSdkScreen(final Optional<SubscriptionPlan> subscriptionPlan,
                        final Optional<RegCode> regCode,
                        final NoResultSignUpScreenDelegate<FinalSdkScreen> delegate,
                        final LanguageManager languageManager) {
    this.subscriptionPlan = subscriptionPlan;
    this.regCode = regCode;
    this.delegate = delegate;
    this.languageManager = languageManager;
  }

  @Override
  protected FinalScreenView createView(final Context context) {
    final FinalScreenView view = new FinalScreenView(context, languageManager);
    // Either Optional may be absent; the view receives both as they are.
    view.bindEntity(subscriptionPlan, regCode);
    return view;
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  void proceedNext() {
    // Null is the only Void value; NoResultSignUpScreenDelegate drops it and calls its
    // one-argument onNext.
    delegate.onNext(this, null);
  }

  public boolean handleBack() {
    // The delegate decides; its default onBack returns false, which leaves the back press to the
    // caller.
    return delegate.onBack(this);
  }
}
