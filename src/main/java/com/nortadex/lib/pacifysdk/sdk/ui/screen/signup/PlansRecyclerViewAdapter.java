/*
 * Lists subscription plans in a RecyclerView and reports taps through a PublishSubject that
 * callers reach via getOnClickPipe. setSubscriptionPlans replaces the whole list and triggers a
 * full rebind. Each holder is colored once from the appearance given at construction, while
 * onBindViewHolder fills the texts and attaches the click listener for its position.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.pacify.framework.core.ui.ViewBinder;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per plan: name, price and description. A click on a row emits its plan.
 */
final class PlansRecyclerViewAdapter extends RecyclerView.Adapter<PlansRecyclerViewAdapter.PlanViewHolder> {
    private final PacifyAppearance appearance;
    /**
     * A PublishSubject delivers only taps made after a subscriber attaches, and earlier taps are
     * not replayed.
     */
    private final PublishSubject<SubscriptionPlan> onClickPipe = PublishSubject.create();
    private final List<SubscriptionPlan> subscriptionPlans = new ArrayList<>();

    PlansRecyclerViewAdapter(PacifyAppearance appearance) {
        this.appearance = appearance;
    }

    void setSubscriptionPlans(List<SubscriptionPlan> plans) {
        // The plans are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the rows until this is called again.
        subscriptionPlans.clear();
        subscriptionPlans.addAll(plans);
        notifyDataSetChanged();
    }

    PublishSubject<SubscriptionPlan> getOnClickPipe() {
        return onClickPipe;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.signup_plan_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        final SubscriptionPlan plan = subscriptionPlans.get(position);
        holder.nameTextView.setText(plan.getName());
        holder.priceTextView.setText(holder.itemView.getContext().getString(R.string.plan_price,
                plan.getPrice(), Sdk.getInstance().getCurrency().getName()));
        holder.descriptionTextView.setText(plan.getDescription());
        // The listener is replaced on every bind and captures that row's plan. A recycled holder
        // therefore emits the plan it shows now, not the one it held first.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPipe.onNext(plan);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subscriptionPlans.size();
    }

    final class PlanViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView;
        private final TextView priceTextView;
        private final TextView descriptionTextView;

        PlanViewHolder(View itemView) {
            super(itemView);
            final ViewBinder binder = ViewBinder.of(itemView);
            nameTextView = binder.findView(R.id.plan_name_text_view);
            priceTextView = binder.findView(R.id.plan_price_text_view);
            descriptionTextView = binder.findView(R.id.plan_description_text_view);
            // Colors are set once per holder rather than on each bind, since the appearance is
            // fixed for the adapter. Rows use the button background and button title colors, not
            // the screen text color.
            itemView.setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
            nameTextView.setTextColor(appearance.getButtonTitleColor().toPackedInt());
            priceTextView.setTextColor(appearance.getButtonTitleColor().toPackedInt());
            descriptionTextView.setTextColor(appearance.getButtonTitleColor().toPackedInt());
        }
    }
}
