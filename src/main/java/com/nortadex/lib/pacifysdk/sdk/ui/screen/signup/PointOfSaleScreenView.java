/*
 * Shows the point-of-sale step's single field and passes its trimmed text to
 * PointOfSaleSdkScreen.postPointOfSale, which posts it and moves on when the post completes. The
 * base view tracks the field and calls textChanged, so Submit is enabled only while the field
 * holds text.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.ui.ViewBinder;
import com.nortadex.pacify.framework.core.ui.validator.InputDataValidationRule;

import java.util.Collections;

import static com.nortadex.pacify.framework.core.ui.validator.EditTextFieldValidators.notBlankRule;

/**
 * One field for the point of sale and a Submit button, enabled once the field holds text.
 */
public final class PointOfSaleScreenView extends SignupDataCollectionView<PointOfSaleSdkScreen> {
    private final TextView hintTextView;
    private final EditText pointOfSaleEditText;
    private final Button submitButton;
    private final InputDataValidationRule<EditText> pointOfSaleValidator = notBlankRule();

    public PointOfSaleScreenView(Context context) {
        super(context);
        inflate(context, R.layout.signup_point_of_sale_screen, this);
        final ViewBinder binder = ViewBinder.of(this);
        hintTextView = binder.findView(R.id.hint_text_view);
        pointOfSaleEditText = binder.findView(R.id.point_of_sale_edit_text);
        submitButton = binder.findView(R.id.submit_button);

        // Only this field is registered, so the base class's all-fields-set flag depends on this
        // one field alone.
        setEditTexts(Collections.singletonList(pointOfSaleEditText));
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rule runs before isValid is read, and only a passing value is sent, trimmed
                // of surrounding spaces: " Mall " is posted as "Mall".
                pointOfSaleValidator.performValidation(pointOfSaleEditText);
                if (pointOfSaleValidator.isValid(pointOfSaleEditText)) {
                    getScreen().postPointOfSale(pointOfSaleEditText.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void textChanged(Boolean allFieldsSet) {
        submitButton.setEnabled(allFieldsSet);
        // A disabled Submit is dimmed to 40% opacity.
        submitButton.setAlpha(allFieldsSet ? 1f : 0.4f);
    }

    void applyStyles(PacifyAppearance appearance) {
        applyStyles(appearance, hintTextView, submitButton, pointOfSaleEditText);
    }
}
