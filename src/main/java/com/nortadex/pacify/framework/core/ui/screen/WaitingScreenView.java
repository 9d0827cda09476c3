/*
 * Builds the waiting screen's layout: a message, a cancel button and a looping spinner. The cancel
 * label is localized once, in the constructor, through the given LanguageManager, and the spinner
 * starts right away. WaitingScreen then sets the message, the cancel action, the button's
 * visibility and the colors through the package-private setters.
 */
package com.nortadex.pacify.framework.core.ui.screen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.wealthfront.magellan.BaseScreenView;

import org.apache.commons.lang3.StringUtils;

public final class WaitingScreenView extends BaseScreenView<WaitingScreen> {

    //region fields
    private TextView messageView;
    private TextView cancelButtonView;
    //endregion

    public WaitingScreenView(Context context, LanguageManager languageManager) {
        super(context);
        inflate(context, R.layout.awaiting_provider_layout, this);

        this.messageView = this.findViewById(R.id.waiting_screen_title);
        this.cancelButtonView = this.findViewById(R.id.cancel_call_button);
        // The label is set once here, so a later language change doesn't update it from this code.
        this.cancelButtonView.setText(languageManager.getLocalizedString(R.string.cancel_button_title));

        this.startSpinnerAnimation();
    }

    void setOnCancelClickAction(final Action onCancelDo) {
        // Each call replaces the previous listener. A null action makes the button do nothing when
        // clicked.
        this.cancelButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelDo != null) onCancelDo.run();
            }
        });
    }

    void setMessage(String message) {
        // A null message is shown as an empty string.
        this.messageView.setText(StringUtils.defaultString(message));
    }

    void setCancelButtonVisible(boolean isVisible) {
        this.cancelButtonView.setVisibility(isVisible == true ? VISIBLE : GONE);
    }

    private void startSpinnerAnimation() {
        // The spinner view's background must be an AnimationDrawable, or the cast throws.
        final AnimationDrawable spinnerAnimation = (AnimationDrawable)
                findViewById(R.id.spinner_animation).getBackground();
        spinnerAnimation.start();
    }

    void applyStyles(PacifyAppearance appearance) {
        // The whole view takes the appearance's button background color, and its text and
        // spinner the button title color.
        setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
        messageView.setTextColor(appearance.getButtonTitleColor().toPackedInt());
        cancelButtonView.setTextColor(appearance.getButtonTitleColor().toPackedInt());
        // SRC_IN paints the title color only where the spinner frames are drawn, keeping their
        // shape and transparency.
        findViewById(R.id.spinner_animation).getBackground()
                .setColorFilter(appearance.getButtonTitleColor().toPackedInt(), PorterDuff.Mode.SRC_IN);
    }
}
