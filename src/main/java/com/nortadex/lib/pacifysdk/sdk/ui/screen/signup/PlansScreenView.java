/*
 * Builds the subscription-plans sign-up view. The constructor inflates the layout, binds the hint,
 * footer and plan list views, gives the list a vertical linear layout and fills in the hint. The
 * plan adapter exists only after applyStyles runs, so applyStyles must be called before
 * setSubscriptionPlans or subscriptionPlansClickSignal. Plans go through to the adapter, and plan
 * clicks come back through the adapter's subject.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.promocode.RegCode;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.pacify.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public final class PlansScreenView extends BaseScreenView<SubscriptionPlansSdkScreen> {
  private TextView hintTextView;
  private TextView footerTextView;
  private RecyclerView plansRecyclerView;
  private PlansRecyclerViewAdapter plansRecyclerViewAdapter;

  public PlansScreenView(Context context) {
    super(context);
    // Inflating must come first, because bind looks up views that only exist once the layout is
    // attached to this view.
    inflate(context, R.layout.signup_plans_screen, this);
    bind();
    initRecyclerView(context);
    updateText();
  }

  public void setSubscriptionPlans(final List<SubscriptionPlan> subscriptionPlans) {
    plansRecyclerViewAdapter.setSubscriptionPlans(subscriptionPlans);
  }

  /**
   * The footer shows what an accepted reg code gives, and stays empty without one.
   */
  void bindRegCode(final Optional<RegCode> regCode) {
    footerTextView.setText(regCode.isPresent() ? regCode.get().getDescription() : "");
  }

  public PublishSubject<SubscriptionPlan> subscriptionPlansClickSignal() {
    return plansRecyclerViewAdapter.getOnClickPipe();
  }

  private void bind() {
    final ViewBinder binder = ViewBinder.of(this);

    hintTextView = binder.findView(R.id.hint_text_view);
    footerTextView = binder.findView(R.id.footer_text_view);
    plansRecyclerView = binder.findView(R.id.plans_recycler_view);
  }

  private void initRecyclerView(final Context context) {
    // A fixed size lets the list skip re-measuring itself when the adapter's contents change.
    plansRecyclerView.setHasFixedSize(true);
    plansRecyclerView.setLayoutManager(new LinearLayoutManager(context));
  }

  private void updateText() {
    // The hint puts the SDK's plural consultant description, in lower case, into the
    // plans_general_hint string resource.
    final String hint = getContext().getString(
        R.string.plans_general_hint,
        Sdk.getInstance().getConsultantType().getDescriptionPlural().toLowerCase());
    hintTextView.setText(hint);
  }

  void applyStyles(final PacifyAppearance appearance) {
    // The adapter is created here so plan rows get the appearance. Calling this again replaces the
    // adapter and drops any plans set before.
    plansRecyclerViewAdapter = new PlansRecyclerViewAdapter(appearance);
    plansRecyclerView.setAdapter(plansRecyclerViewAdapter);

    setBackgroundColor(appearance.getBackgroundColor().toPackedInt());
    hintTextView.setTextColor(appearance.getTextColor().toPackedInt());
    footerTextView.setTextColor(appearance.getTextColor().toPackedInt());
  }
}
