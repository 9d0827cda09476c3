/*
 * Provides factory methods, each returning a fresh stateless InputDataValidationRule for an
 * EditText that checks the field's current text for emptiness, a format, a card checksum or a card
 * expiry date. Each rule reads the text through text(). Its isValid only computes a verdict, while
 * its performValidation calls isValid and then either clears the field's error with null or sets a
 * localized message taken from the SDK's language manager. Since the rules keep no state, one
 * instance can serve several fields, and UiElementInputDataValidator can chain several for one
 * widget.
 */
package com.nortadex.pacify.framework.core.ui.validator;

import android.widget.EditText;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.pacify.framework.core.DateUtils;
import com.nortadex.pacify.framework.core.func.Optional;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import static org.apache.commons.lang3.time.DateUtils.addMonths;

public final class EditTextFieldValidators {
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}");

    private EditTextFieldValidators() {
        // Throwing here means even reflective instantiation fails, which keeps the class a holder
        // of static factories only.
        throw new AssertionError("No instances.");
    }

    public static InputDataValidationRule<EditText> notEmptyRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public void performValidation(EditText input) {
                // The language manager is queried only when the rule fails. Passing null removes
                // any error already shown, and each setError call replaces the previous one.
                input.setError(isValid(input) ? null :
                                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.should_not_be_empty)
                );
            }

            @Override
            public boolean isValid(EditText input) {
                // isNotEmpty accepts whitespace-only text such as "   ", unlike notBlankRule.
                return StringUtils.isNotEmpty(text(input));
            }
        };
    }

    public static InputDataValidationRule<EditText> notBlankRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public void performValidation(EditText input) {
                input.setError(isValid(input) ? null :
                                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.should_not_be_blank)
                );
            }

            @Override
            public boolean isValid(EditText input) {
                // isNotBlank rejects whitespace-only text, so "   " fails here.
                return StringUtils.isNotBlank(text(input));
            }
        };
    }
    public static InputDataValidationRule<EditText> validEmailRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public void performValidation(EditText input) {
                input.setError(isValid(input) ? null :
                                Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.invalid_email_address)
                );
            }

            @Override
            public boolean isValid(EditText input) {
                return EMAIL_PATTERN.matcher(text(input)).matches();
            }
        };
    }

    public static InputDataValidationRule<EditText> validCvvRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public void performValidation(EditText input) {
                input.setError(isValid(input) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.invalid_cvv));
            }

            @Override
            public boolean isValid(EditText input) {
                // The whole text must be 3 or 4 digits: "123" and "1234" pass, while "12 3" and
                // "12345" fail. The pattern is compiled again on every call.
                final Pattern cvvPattern = Pattern.compile("[0-9]{3,4}");
                return cvvPattern.matcher(text(input)).matches();
            }
        };
    }

    public static InputDataValidationRule<EditText> validCardNumberRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public void performValidation(EditText input) {
                input.setError(isValid(input) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.invalid_card_number));
            }

            @Override
            public boolean isValid(EditText input) {
                // Spaces or dashes between digit groups are accepted, because isValidCardNumber
                // strips all non-digits before checking.
                return isValidCardNumber(text(input));
            }
        };
    }

    public static InputDataValidationRule<EditText> ccExpirationDateInFuture() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public void performValidation(EditText input) {
                input.setError(isValid(input) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.expr_date_should_be_future));
            }

            @Override
            public boolean isValid(EditText input) {
                Optional<Date> ccExpirationDateWrapper = expirationFieldToDate(input);
                // An absent or unparsable date counts as invalid. The card is good through the end
                // of its month, compared with the device clock at the moment of the call.
                return ccExpirationDateWrapper.isPresent() &&
                        addMonths(ccExpirationDateWrapper.get(), 1).after(nowTime());
            }
        };
    }

    public static InputDataValidationRule<EditText> validPhoneNumberRule() {
        return new InputDataValidationRule<EditText>() {
            @Override
            public void performValidation(EditText input) {
                input.setError(isValid(input) ? null : Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.phone_number_validation_msg));
            }

            @Override
            public boolean isValid(EditText input) {
                // Exactly ten digits with no separators, plus sign or extra prefix: "5551234567"
                // passes, "555-123-4567" fails.
                final Pattern phonePattern = Pattern.compile("[0-9]{10}");
                return phonePattern.matcher(text(input)).matches();
            }
        };
    }

    private static Optional<Date> expirationFieldToDate(EditText ccExpirationField) {
        final String fieldContent = text(ccExpirationField);
        // The blank check runs before the split. StringUtils.split drops empty tokens, so "12/" or
        // "/7" yield one token and "1/2/3" yields three, and all of these are rejected before
        // parsing.
        if (StringUtils.isBlank(fieldContent) || StringUtils.split(fieldContent, "/").length
                != 2) {
            return Optional.absent();
        }
        try {
            // The parse follows the shared DateUtils formatter. Text that has two parts but does
            // not fit that format throws ParseException, which is turned into absent instead of
            // propagating.
            return Optional.of(DateUtils.CREDIT_CARD_EXPIRATION_DATE_FORMATTER.parse(fieldContent));
        } catch (ParseException parseException) {
            return Optional.absent();
        }
    }

    private static Date nowTime() {
        // The clock is read anew on each call, so the expiry rule can change its verdict over time
        // even when the field text does not change.
        return new Date();
    }

    /**
     * Returns text from EditText field.
     */
    private static String text(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Runs the Luhn checksum on the digits alone. It returns a boxed Boolean, which isValid
     * unboxes.
     */
    private static Boolean isValidCardNumber(String string) {
        // 1) Remove any non-digit characters
        String digits = string.replaceAll("\\D+", "");

        // 2) we never accept card numbers less than 9 digits long
        if (digits.length() < 9) {
            return false;
        }

        // 3) reverse the order of the digits
        String reversedDigits = new StringBuilder(digits).reverse().toString();

        // 4) convert the String to an array of ints,
        // each digit char becoming its numeric value
        char[] revDigitsCharArray = reversedDigits.toCharArray();
        int[] checkArray = new int[revDigitsCharArray.length];
        for (int i = 0; i < checkArray.length; i++) {
            // After the \D removal every char is 0-9, so getNumericValue yields that digit's
            // value.
            checkArray[i] = Character.getNumericValue(revDigitsCharArray[i]);
        }

        // 5) even-indexed digits are added as they are;
        // odd-indexed digits are doubled and the digits of the result are added

        int oddSum = 0;
        int evenSum = 0;
        // Worked example: "4111111111111111" reversed is "1111111111111114". Its eight even-index
        // 1s sum to 8. The odd-index digits are seven 1s, doubled to 2 each for 14, plus the 4,
        // doubled to 8, for an odd sum of 22. The total is 30, which is divisible by 10, so the
        // number is valid.
        for (int i = 0; i < checkArray.length; i++) {
            // After reversal, index 0 is the card number's last digit (the check digit), and it is
            // added unchanged.
            if (i % 2 == 0) {
                evenSum = evenSum + checkArray[i];
            } else {
                // By precedence this is (2*d)/10 + (2*d)%10, the digit sum of the doubled value:
                // for d=7, 14 gives 1+4=5; for d=4, 8 gives 0+8=8.
                oddSum = oddSum + (2 * checkArray[i] / 10 + (2 * checkArray[i] % 10));
            }
        }

        // 6) add up the odd sums and the even sums
        // 7) if the total mod 10 == 0, then it's legal
        return (oddSum + evenSum) % 10 == 0;
    }
}
