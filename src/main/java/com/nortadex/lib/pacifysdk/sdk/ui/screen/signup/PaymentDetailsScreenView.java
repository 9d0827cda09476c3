/*
 * Collects card data for the payment step and exchanges it with PaymentDetailsSdkScreen. The
 * screen pushes stored values in through bindEntities and reads them back through the getters when
 * it hides or moves on. It also receives zip codes for tax lookups and answers with showTotal.
 * Field checks come from the shared validation rules, and the base SignupDataCollectionView
 * watches the registered fields and calls textChanged, so Next follows whether they all hold text.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.entity.CreditCardInfo;
import com.nortadex.pacify.framework.core.DateUtils;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.TaxRate;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.pacify.framework.core.ui.ViewBinder;
import com.nortadex.pacify.framework.core.ui.validator.InputDataValidationRule;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import static com.nortadex.pacify.framework.core.ui.validator.EditTextFieldValidators.ccExpirationDateInFuture;
import static com.nortadex.pacify.framework.core.ui.validator.EditTextFieldValidators.notBlankRule;
import static com.nortadex.pacify.framework.core.ui.validator.EditTextFieldValidators.validCardNumberRule;
import static com.nortadex.pacify.framework.core.ui.validator.EditTextFieldValidators.validCvvRule;

/**
 * Card number, expiration date (MM/yy), CVV and zip code for the chosen plan. Next is enabled once
 * all hold text and goes on only when all are valid. Leaving the zip field looks up its tax.
 */
public final class PaymentDetailsScreenView extends SignupDataCollectionView<PaymentDetailsSdkScreen> {
    private final TextView planTextView;
    private final TextView totalTextView;
    private final EditText cardNumberEditText;
    private final EditText expirationDateEditText;
    private final EditText cvvEditText;
    private final EditText zipEditText;
    private final Button nextButton;
    /**
     * Each rule is built per view. The zip rule is also read on focus loss, but there only isValid
     * is called and performValidation is not run.
     */
    private final InputDataValidationRule<EditText> cardNumberValidator = validCardNumberRule();
    private final InputDataValidationRule<EditText> expirationDateValidator = ccExpirationDateInFuture();
    private final InputDataValidationRule<EditText> cvvValidator = validCvvRule();
    private final InputDataValidationRule<EditText> zipValidator = notBlankRule();

    public PaymentDetailsScreenView(Context context) {
        super(context);
        inflate(context, R.layout.signup_payment_details_screen, this);
        final ViewBinder binder = ViewBinder.of(this);
        planTextView = binder.findView(R.id.plan_text_view);
        totalTextView = binder.findView(R.id.total_text_view);
        cardNumberEditText = binder.findView(R.id.card_number_edit_text);
        expirationDateEditText = binder.findView(R.id.expiration_date_edit_text);
        cvvEditText = binder.findView(R.id.cvv_edit_text);
        zipEditText = binder.findView(R.id.zip_edit_text);
        nextButton = binder.findView(R.id.next_button);

        // Registering the four fields lets the base class track their text and drive textChanged,
        // which sets the Next button's state.
        setEditTexts(Arrays.asList(cardNumberEditText, expirationDateEditText, cvvEditText, zipEditText));
        zipEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A lookup starts only when focus leaves the field and the zip passes its rule.
                // Gaining focus or leaving the field blank sends nothing, but each qualifying blur
                // sends a request again, even for an unchanged zip.
                if (!hasFocus && zipValidator.isValid(zipEditText)) {
                    getScreen().loadTaxRate(getZipCode());
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field shows its error, not only the first invalid one.
                boolean allValid = true;
                // &= does not short-circuit, so every validate call runs even after one returns
                // false. With && the later fields would be skipped once an earlier one failed.
                allValid &= validate(cardNumberValidator, cardNumberEditText);
                allValid &= validate(expirationDateValidator, expirationDateEditText);
                allValid &= validate(cvvValidator, cvvEditText);
                allValid &= validate(zipValidator, zipEditText);
                if (allValid) {
                    getScreen().proceedNext();
                }
            }
        });
    }

    /**
     * Runs the rule on the field and then returns its verdict, so one call both evaluates the
     * field and reports the result.
     */
    private static boolean validate(InputDataValidationRule<EditText> validator, EditText editText) {
        validator.performValidation(editText);
        return validator.isValid(editText);
    }

    void bindEntities(Optional<SignUpDataScrap.PaymentEntity> paymentEntity,
                      Optional<SubscriptionPlan> subscriptionPlan) {
        if (subscriptionPlan.isPresent()) {
            planTextView.setText(getContext().getString(R.string.plan_name_and_price, subscriptionPlan.get().getName(),
                    subscriptionPlan.get().getPrice(), Sdk.getInstance().getCurrency().getName()));
        }
        // Fields are filled only when both the entity and its card are present. An absent
        // expiration date leaves that field as it was.
        if (paymentEntity.isPresent() && paymentEntity.get().getCreditCardInfo().isPresent()) {
            final CreditCardInfo card = paymentEntity.get().getCreditCardInfo().get();
            cardNumberEditText.setText(card.getCreditCardNumber());
            cvvEditText.setText(card.getCreditCardCvv());
            zipEditText.setText(card.getZipCode());
            if (card.getCreditCardExpirationDate().isPresent()) {
                expirationDateEditText.setText(DateUtils.CREDIT_CARD_EXPIRATION_DATE_FORMATTER
                        .format(card.getCreditCardExpirationDate().get()));
            }
        }
    }

    void showTotal(Optional<SubscriptionPlan> subscriptionPlan, TaxRate taxRate) {
        if (subscriptionPlan.isPresent()) {
            // The total is price times (1 + rate), and the rate is shown times 100: a price of 10
            // at rate 0.08 gives about 10.8 and 8. Formatting is left to the string resource. With
            // no plan nothing is set, so the text stays empty or keeps its last value.
            totalTextView.setText(getContext().getString(R.string.total_with_tax,
                    subscriptionPlan.get().getPrice() * (1 + taxRate.getRate()),
                    Sdk.getInstance().getCurrency().getName(), taxRate.getRate() * 100));
        }
    }

    String getCreditCardNumber() {
        // Every run of non-digits is removed, so spaces and dashes drop out: "4111 1111-1111 1111"
        // becomes "4111111111111111".
        return cardNumberEditText.getText().toString().replaceAll("\\D+", "");
    }

    String getCreditCardCvv() {
        return cvvEditText.getText().toString();
    }

    /**
     * Absent when the field does not parse as MM/yy.
     */
    Optional<Date> getCreditCardExpirationDate() {
        try {
            // Text the MM/yy formatter rejects gives absent instead of an exception. The screen
            // then turns absent into a null date when it builds the card.
            return Optional.of(DateUtils.CREDIT_CARD_EXPIRATION_DATE_FORMATTER.parse(expirationDateEditText.getText().toString()));
        } catch (ParseException e) {
            return Optional.absent();
        }
    }

    String getZipCode() {
        // Trimmed, so the value used for the tax lookup and stored in the card has no surrounding
        // whitespace.
        return zipEditText.getText().toString().trim();
    }

    @Override
    protected void textChanged(Boolean allFieldsSet) {
        nextButton.setEnabled(allFieldsSet);
        // A disabled Next is also dimmed to 40% opacity.
        nextButton.setAlpha(allFieldsSet ? 1f : 0.4f);
    }

    void applyStyles(PacifyAppearance appearance) {
        applyStyles(appearance, planTextView, nextButton, cardNumberEditText, expirationDateEditText,
                cvvEditText, zipEditText);
        totalTextView.setTextColor(appearance.getTextColor().toPackedInt());
    }
}
