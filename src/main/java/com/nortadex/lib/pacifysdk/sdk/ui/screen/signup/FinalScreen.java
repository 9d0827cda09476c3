package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;

import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;
import com.nortadex.lib.pacifysdk.sdk.model.entity.promocode.SubscriptionPlan;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseScreen;

/**
 * The last sign-up step. It shows the chosen plan, if there is one, and hands navigation back to
 * the delegate.
 */
public final class FinalScreen extends BaseScreen<FinalScreenView> {
  private final NoResultSignUpScreenDelegate<FinalScreen> delegate;
  private final Optional<SubscriptionPlan> subscriptionPlan;

  public FinalScreen(final Optional<SubscriptionPlan> subscriptionPlan,
                     final NoResultSignUpScreenDelegate<FinalScreen> delegate) {
    this.subscriptionPlan = subscriptionPlan;
    this.delegate = delegate;
  }

  @Override
  protected FinalScreenView createView(final Context context) {
    // The plan is fixed at construction, so it is bound once here rather than on every show.
    final FinalScreenView view = new FinalScreenView(context);
    view.bindEntity(subscriptionPlan);
    return view;
  }

  @Override
  protected void applyStyles(final PacifyAppearance appearance) {
    getView().applyStyles(appearance);
  }

  void proceedNext() {
    // This step produces no result, so null is passed.
    delegate.onNext(this, null);
  }

  public boolean handleBack() {
    return delegate.onBack(this);
  }
}
