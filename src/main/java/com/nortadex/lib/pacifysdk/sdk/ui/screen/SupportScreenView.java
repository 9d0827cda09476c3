/*
 * Shows the support email and phone from PacifySupportInfo under a title. Each line is filled and
 * made visible only when its value is present. The whole view is coloured from the appearance.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySupportInfo;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.wealthfront.magellan.BaseScreenView;

/**
 * Support email and phone; an absent one is hidden.
 */
public final class SupportScreenView extends BaseScreenView<SupportSdkScreen> {
    private final TextView titleView;
    private final TextView emailView;
    private final TextView phoneView;

    public SupportScreenView(Context context) {
        super(context);
        inflate(context, R.layout.support_screen, this);

        titleView = findViewById(R.id.support_title);
        emailView = findViewById(R.id.support_email);
        phoneView = findViewById(R.id.support_phone);
    }

    void bindEntity(PacifySupportInfo supportInfo) {
        bindText(emailView, supportInfo.getEmail());
        bindText(phoneView, supportInfo.getPhone());
    }

    /**
     * An absent value becomes an empty string and GONE, so it takes no space. A present value,
     * even an empty one, stays VISIBLE.
     */
    private static void bindText(TextView view, Optional<String> text) {
        view.setText(text.or(""));
        view.setVisibility(text.isPresent() ? VISIBLE : GONE);
    }

    /**
     * The title, email and phone all share the appearance's text colour over its background
     * colour.
     */
    void applyStyles(PacifyAppearance appearance) {
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());
        titleView.setTextColor(appearance.getTextColor().toPackedInt());
        emailView.setTextColor(appearance.getTextColor().toPackedInt());
        phoneView.setTextColor(appearance.getTextColor().toPackedInt());
    }
}
