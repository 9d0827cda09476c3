/*
 * Holds the promo code step's input and routes taps to PromoCodeSdkScreen: Apply passes the field
 * as an Optional to checkPromoCode, and Skip calls skip. The screen fills the field on show
 * through bindEntity and reads it back on hide through getPromoCodeText. The base view calls
 * textChanged, so Apply is enabled only while the field holds text.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.ui.ViewBinder;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * A promo code field with Apply, enabled once the field holds text, and Skip when the host allows
 * it.
 */
public final class PromoCodeScreenView extends SignupDataCollectionView<PromoCodeSdkScreen> {
    private final TextView hintTextView;
    private final EditText promoCodeEditText;
    private final Button applyButton;
    private final Button skipButton;

    public PromoCodeScreenView(Context context, boolean isSkipEnabled) {
        super(context);
        inflate(context, R.layout.signup_promo_code_screen, this);
        final ViewBinder binder = ViewBinder.of(this);
        hintTextView = binder.findView(R.id.hint_text_view);
        promoCodeEditText = binder.findView(R.id.promo_code_edit_text);
        applyButton = binder.findView(R.id.apply_button);
        skipButton = binder.findView(R.id.skip_button);

        setEditTexts(Collections.singletonList(promoCodeEditText));
        // GONE removes Skip from the layout, not just from sight, so the host setting alone
        // decides whether the step can be bypassed.
        skipButton.setVisibility(isSkipEnabled ? VISIBLE : GONE);
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().checkPromoCode(getPromoCodeText());
            }
        });
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().skip();
            }
        });
    }

    void bindEntity(Coupon coupon) {
        // The field shows whatever the coupon's toString returns, including for Coupon.notExists()
        // when nothing is stored.
        promoCodeEditText.setText(coupon.toString());
    }

    /**
     * Absent when the field is blank.
     */
    Optional<String> getPromoCodeText() {
        // trimToNull turns empty or whitespace-only text into null, and so into absent, and trims
        // the rest: " SAVE10 " becomes "SAVE10".
        return Optional.fromNullable(StringUtils.trimToNull(promoCodeEditText.getText().toString()));
    }

    @Override
    protected void textChanged(Boolean allFieldsSet) {
        applyButton.setEnabled(allFieldsSet);
        applyButton.setAlpha(allFieldsSet ? 1f : 0.4f);
    }

    void applyStyles(PacifyAppearance appearance) {
        applyStyles(appearance, hintTextView, applyButton, promoCodeEditText);
        styleButton(skipButton, appearance);
    }
}
