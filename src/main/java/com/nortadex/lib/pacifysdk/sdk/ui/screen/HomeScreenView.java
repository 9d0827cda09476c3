/*
 * Builds the SDK home screen's view from a layout. The consultant and support buttons get
 * localized labels, and the main screen config chooses the title and the video icon. Provider
 * buttons go into a container that setProviders fills later. Clicks only call back into
 * HomeSdkScreen. applyStyles colours the fixed views, while each provider button takes its colours
 * from the Sdk's appearance when it is made.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyMainScreenConfig;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Provider;
import com.wealthfront.magellan.BaseScreenView;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * The call-consultant button under the main screen config's title label, one button per provider
 * and the support entry. Every click goes to the screen.
 */
public final class HomeScreenView extends BaseScreenView<HomeSdkScreen> {
    private final TextView callButtonsTitleView;
    private final Button callConsultantButton;
    private final LinearLayout providersContainer;
    private final TextView supportButton;

    public HomeScreenView(Context context, LanguageManager languageManager) {
        super(context);
        inflate(context, R.layout.home_screen, this);

        callButtonsTitleView = findViewById(R.id.call_buttons_title);
        callConsultantButton = findViewById(R.id.call_consultant_button);
        providersContainer = findViewById(R.id.providers_container);
        supportButton = findViewById(R.id.support_button);

        callConsultantButton.setText(languageManager.getLocalizedString(R.string.call_consultant_button_title));
        supportButton.setText(languageManager.getLocalizedString(R.string.support_button_title));

        // The full settings constructor may leave the config null; the default then applies.
        PacifyMainScreenConfig config = Optional.fromNullable(Sdk.getInstance().getPacifySettings()
                .getMainScreenConfig()).or(PacifyMainScreenConfig.getDefault());
        callButtonsTitleView.setText(config.getCallButtonsTitleLabelText());
        // A blank or null title hides the label so it takes no space. Any other text shows it.
        callButtonsTitleView.setVisibility(StringUtils.isBlank(config.getCallButtonsTitleLabelText()) ? GONE : VISIBLE);
        // Resource id 0 means no drawable, so the left icon appears only when the config asks for
        // it.
        callConsultantButton.setCompoundDrawablesWithIntrinsicBounds(
                config.isDisplayVideoIcon() ? R.drawable.video_call_icon : 0, 0, 0, 0);

        callConsultantButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().callConsultant();
            }
        });
        supportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().showSupportInfo();
            }
        });
    }

    /**
     * Replaces the provider buttons; each one's background follows its position in the list.
     */
    void setProviders(List<Provider> providers) {
        // Clearing first lets the screen call this on every show without stacking duplicate
        // buttons. An empty list leaves the container empty.
        providersContainer.removeAllViews();
        for (int i = 0; i < providers.size(); i++) {
            // This is a per-iteration final local, so each button's listener reports the provider
            // it was built for.
            final Provider provider = providers.get(i);
            Button providerButton = new Button(getContext());
            providerButton.setText(provider.getName());
            providerButton.setTextColor(Sdk.getInstance().getPacifyAppearance().getButtonTitleColor().toPackedInt());
            // The list index, not the provider, picks the background. Reordering the list
            // therefore changes which button gets which look; for example, whichever provider
            // comes first always gets the background for index 0.
            Sdk.getInstance().applyProviderButtonBackground(getContext(), providerButton, i);
            providerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getScreen().callProvider(provider);
                }
            });
            providersContainer.addView(providerButton);
        }
    }

    /**
     * Only the fixed views are restyled here. Provider buttons keep the colours set when they were
     * created, and the support button gets only a text colour.
     */
    void applyStyles(PacifyAppearance appearance) {
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());
        callButtonsTitleView.setTextColor(appearance.getTextColor().toPackedInt());
        callConsultantButton.setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
        callConsultantButton.setTextColor(appearance.getButtonTitleColor().toPackedInt());
        supportButton.setTextColor(appearance.getTextColor().toPackedInt());
    }
}
