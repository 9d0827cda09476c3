/*
 * Builds reusable EditText rules. Each rule reads the field's current text and shows a message
 * through setError when the check fails. It clears that message with null when the check passes,
 * then returns the result. The expiration rule parses through expirationFieldToDate and the shared
 * strict MM/yy formatter. The card rule runs a Luhn sum over the field's digits.
 */
package com.nortadex.lib.pacifysdk.core.ui.validator;

import android.util.Patterns;
import android.widget.EditText;

import com.nortadex.lib.pacifysdk.core.func.Optional;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import static org.apache.commons.lang3.time.DateUtils.addMonths;

public final class EditTextFieldValidators {

    private EditTextFieldValidators() {
        throw new AssertionError("No instances.");
    }

    public static InputDataValidationRule<EditText> notEmptyRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public boolean validate(EditText editText) {
                // Zero-length text fails here, but a field holding only spaces passes this rule
                // and fails notBlankRule.
                final boolean isEmpty = StringUtils.isEmpty(text(editText));
                editText.setError(isEmpty ? "Should not be empty." : null);
                return !isEmpty;
            }
        };
    }

    public static InputDataValidationRule<EditText> notBlankRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public boolean validate(EditText editText) {
                final boolean isBlank = StringUtils.isBlank(text(editText));
                editText.setError(isBlank ? "Should not be blank." : null);
                return !isBlank;
            }
        };
    }

    public static InputDataValidationRule<EditText> validEmailRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public boolean validate(EditText editText) {
                // matches() requires the whole text to fit the platform email pattern, so leading
                // or trailing spaces make it fail.
                final boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(text(editText)).matches();
                editText.setError(!isEmailValid ? "Invalid email address." : null);
                return isEmailValid;
            }
        };
    }

    public static InputDataValidationRule<EditText> validCvvRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public boolean validate(EditText editText) {
                // Exactly three ASCII digits: "123" passes, while "12", "1234" and "12 3" fail
                // because matches() covers the whole text.
                final Pattern cvvPattern = Pattern.compile("[0-9]{3}");
                final boolean isCvvValid = cvvPattern.matcher(text(editText)).matches();
                editText.setError(!isCvvValid ? "Invalid cvv." : null);
                return isCvvValid;
            }
        };
    }

    public static InputDataValidationRule<EditText> validCardNumberRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public boolean validate(EditText editText) {
                final boolean isCardNumberValid = isValidCardNumber(text(editText));
                editText.setError(!isCardNumberValid ? "Invalid card number." : null);
                return isCardNumberValid;
            }
        };
    }

    public static InputDataValidationRule<EditText> ccExpirationDateInFuture() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public boolean validate(EditText ccExpirationDateField) {
                // For 07 with any two-digit year, the date is July 1 of that year; adding a month
                // gives August 1, so the rule passes until that moment and fails from then on.
                final Optional<Date> ccExpirationDateWrapper = expirationFieldToDate(ccExpirationDateField);
                // An unparsable field counts as not in the future. The parsed date is midnight on
                // the first of the month, and a card is good through the end of that month.
                final boolean isValidExpirationTime = ccExpirationDateWrapper.isPresent()
                        && addMonths(ccExpirationDateWrapper.get(), 1).after(nowTime());
                ccExpirationDateField.setError(!isValidExpirationTime ? "Expiration date should be in future." : null);
                return isValidExpirationTime;
            }
        };
    }

    private static Optional<Date> expirationFieldToDate(EditText ccExpirationField) {
        final String fieldContent = text(ccExpirationField);
        // StringUtils.split drops empty tokens, so "12/" gives one part and "1/2/3" gives three,
        // and both are rejected before parsing.
        if (StringUtils.isBlank(fieldContent) || StringUtils.split(fieldContent, "/").length != 2) {
            return Optional.absent();
        }
        try {
            // The shared formatter decides the century and rejects out-of-range months; a
            // ParseException becomes absent and never reaches the rule.
            return Optional.of(CREDIT_CARD_EXPIRATION_DATE_FORMATTER.parse(fieldContent));
        } catch (ParseException e) {
            return Optional.absent();
        }
    }

    /**
     * Read on each validation, so the same text can pass earlier and fail later.
     */
    private static Date nowTime() {
        return new Date();
    }

    private static String text(EditText editText) {
        return editText.getText().toString();
    }

    // Luhn checksum over the digits of the input, requiring at least 9 digits.
    private static Boolean isValidCardNumber(String string) {
        // Non-digits are dropped first, so spaces or dashes between groups do not count, and
        // "4111-1111" is judged on eight digits and fails the length check.
        final String digits = string.replaceAll("\\D+", "");
        if (digits.length() < 9)
            return false;
        // Reversing puts the check digit at index 0, so even indices are added as they are and odd
        // indices are doubled, whatever the length.
        final String reversedDigits = new StringBuilder(digits).reverse().toString();
        final char[] revDigitsCharArray = reversedDigits.toCharArray();
        final int[] checkArray = new int[revDigitsCharArray.length];
        for (int i = 0; i < checkArray.length; i++) {
            checkArray[i] = Character.getNumericValue(revDigitsCharArray[i]);
        }
        int oddSum = 0;
        int evenSum = 0;
        for (int i = 0; i < checkArray.length; i++) {
            if (i % 2 == 0) {
                evenSum += checkArray[i];
            } else {
                // Adds the digit sum of the doubled digit, with * and % applied left to right: for
                // 7, 7 / 5 is 1 and 14 % 10 is 4, giving 5, the same as 1 + 4. For digits 0 to 4,
                // d / 5 is 0, so just the double is added.
                oddSum += checkArray[i] / 5 + 2 * checkArray[i] % 10;
            }
        }
        return (oddSum + evenSum) % 10 == 0;
    }

    /**
     * Shared by every expiration check; two-digit years are resolved relative to when this
     * formatter was created. It is strict, so a month such as 13 does not parse.
     */
    public static final SimpleDateFormat CREDIT_CARD_EXPIRATION_DATE_FORMATTER = new SimpleDateFormat("MM/yy",
            Locale.getDefault());

    static {
        CREDIT_CARD_EXPIRATION_DATE_FORMATTER.setLenient(false);
    }
}
