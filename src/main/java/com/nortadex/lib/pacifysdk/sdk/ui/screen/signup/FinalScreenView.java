/*
 * Final sign-up view. Its text names the plan or the registration code the user signed up with,
 * and its Next button calls back to FinalSdkScreen.proceedNext. applyStyles colours it from the
 * appearance and borrows the button styling of the sign-up views.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.promocode.RegCode;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.pacify.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

/**
 * Thanks the user and names the plan or reg code the membership came from.
 */
public final class FinalScreenView extends BaseScreenView<FinalSdkScreen> {
    /**
     * Kept for bindEntity, which reads the localized patterns each time it is called.
     */
    private final LanguageManager languageManager;
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final Button nextButton;

    public FinalScreenView(Context context, LanguageManager languageManager) {
        super(context);
        this.languageManager = languageManager;
        inflate(context, R.layout.signup_final_screen, this);
        final ViewBinder binder = ViewBinder.of(this);
        titleTextView = binder.findView(R.id.title_text_view);
        descriptionTextView = binder.findView(R.id.description_text_view);
        nextButton = binder.findView(R.id.next_button);

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().proceedNext();
            }
        });
    }

    /**
     * A present plan wins over a reg code. With neither, the description keeps whatever text the
     * layout gave it. String.format fills each localized pattern with the plan's name or the
     * coupon's text.
     */
    void bindEntity(Optional<SubscriptionPlan> subscriptionPlan, Optional<RegCode> regCode) {
        if (subscriptionPlan.isPresent()) {
            descriptionTextView.setText(String.format(languageManager.getLocalizedString(R.string.signup_final_plan),
                    subscriptionPlan.get().getName()));
        } else if (regCode.isPresent()) {
            descriptionTextView.setText(String.format(languageManager.getLocalizedString(R.string.signup_final_reg_code),
                    regCode.get().getCoupon().toString()));
        }
    }

    void applyStyles(PacifyAppearance appearance) {
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());
        titleTextView.setTextColor(appearance.getTextColor().toPackedInt());
        descriptionTextView.setTextColor(appearance.getTextColor().toPackedInt());
        // Uses the static helper from SignupDataCollectionView, so this button matches the other
        // sign-up steps without this view extending that class.
        SignupDataCollectionView.styleButton(nextButton, appearance);
    }
}
