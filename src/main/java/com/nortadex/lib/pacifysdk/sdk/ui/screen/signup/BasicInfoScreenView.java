/*
 * View for the first sign-up step: two text fields, a hint and a Next button. The base class
 * watches the fields registered with setEditTexts and reports through textChanged. A click runs
 * the validators and hands the trimmed email to BasicInfoSdkScreen.proceedNext. The screen reads
 * the trimmed name and email back through the getters to save them in the scrap.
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
import com.nortadex.pacify.framework.core.ui.validator.UiElementInputDataValidator;

import java.util.Arrays;

import static com.nortadex.pacify.framework.core.ui.validator.EditTextFieldValidators.notBlankRule;
import static com.nortadex.pacify.framework.core.ui.validator.EditTextFieldValidators.validEmailRule;

/**
 * First name and email. Next is enabled once both hold text and goes on only when both are valid.
 */
public final class BasicInfoScreenView extends SignupDataCollectionView<BasicInfoSdkScreen> {
    private final TextView hintTextView;
    private final EditText firstNameEditText;
    private final EditText emailEditText;
    private final Button nextButton;
    /**
     * The name only has to be non-blank. The email must be non-blank and also pass the email
     * format rule.
     */
    private final InputDataValidationRule<EditText> firstNameValidator = notBlankRule();
    private final UiElementInputDataValidator<EditText> emailValidator =
            UiElementInputDataValidator.of(notBlankRule(), validEmailRule());

    public BasicInfoScreenView(Context context) {
        super(context);
        inflate(context, R.layout.signup_basic_info_screen, this);
        final ViewBinder binder = ViewBinder.of(this);
        hintTextView = binder.findView(R.id.hint_text_view);
        firstNameEditText = binder.findView(R.id.first_name_edit_text);
        emailEditText = binder.findView(R.id.email_edit_text);
        nextButton = binder.findView(R.id.next_button);

        setEditTexts(Arrays.asList(firstNameEditText, emailEditText));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both validations run before either result is read, so one click checks each
                // field even when the first one is invalid.
                firstNameValidator.performValidation(firstNameEditText);
                emailValidator.performValidation(emailEditText);
                if (firstNameValidator.isValid(firstNameEditText) && emailValidator.isValid(emailEditText)) {
                    getScreen().proceedNext(getEmail());
                }
            }
        });
    }

    /**
     * Fills the fields from the scrap, so values typed earlier reappear when the user comes back
     * to this step.
     */
    void bindEntity(SignUpDataScrap signUpDataScrap) {
        firstNameEditText.setText(signUpDataScrap.getFirstName());
        emailEditText.setText(signUpDataScrap.getEmail());
    }

    String getFirstName() {
        return firstNameEditText.getText().toString().trim();
    }

    String getEmail() {
        return emailEditText.getText().toString().trim();
    }

    @Override
    protected void textChanged(Boolean allFieldsSet) {
        nextButton.setEnabled(allFieldsSet);
        // A disabled Next button is dimmed to 40% opacity; an enabled one is shown at full
        // opacity.
        nextButton.setAlpha(allFieldsSet ? 1f : 0.4f);
    }

    void applyStyles(PacifyAppearance appearance) {
        applyStyles(appearance, hintTextView, nextButton, firstNameEditText, emailEditText);
    }
}
