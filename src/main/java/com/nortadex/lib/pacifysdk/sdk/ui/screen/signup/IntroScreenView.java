/*
 * Builds the intro step's view from its layout, fills the description and sends a Next tap to the
 * owning IntroSdkScreen's proceedNext, which hands control to the delegate. Colors are not set
 * here: the screen calls applyStyles in a separate pass after the view exists.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import org.apache.commons.lang3.StringUtils;

/**
 * Welcome text and a Next button. The host's intro description, when set, replaces the default.
 */
public final class IntroScreenView extends BaseScreenView<IntroSdkScreen> {
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final Button nextButton;

    public IntroScreenView(Context context, LanguageManager languageManager, String introDescription) {
        super(context);
        inflate(context, R.layout.signup_intro_screen, this);
        final ViewBinder binder = ViewBinder.of(this);
        titleTextView = binder.findView(R.id.title_text_view);
        descriptionTextView = binder.findView(R.id.description_text_view);
        nextButton = binder.findView(R.id.next_button);

        // defaultIfBlank uses the localized default when the host text is null, empty or only
        // whitespace, so a host value of "  " still shows the default. The default string is
        // looked up even when the host text wins.
        descriptionTextView.setText(StringUtils.defaultIfBlank(introDescription,
                languageManager.getLocalizedString(R.string.signup_intro_description)));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().proceedNext();
            }
        });
    }

    void applyStyles(PacifyAppearance appearance) {
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());
        titleTextView.setTextColor(appearance.getTextColor().toPackedInt());
        descriptionTextView.setTextColor(appearance.getTextColor().toPackedInt());
        // The shared static helper styles this button the same way as the buttons on the data
        // collection steps.
        SignupDataCollectionView.styleButton(nextButton, appearance);
    }
}
