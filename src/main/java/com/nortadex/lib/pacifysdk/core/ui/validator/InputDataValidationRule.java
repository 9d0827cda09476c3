package com.nortadex.lib.pacifysdk.core.ui.validator;

/**
 * Returns true on pass; the EditText rules here also set or clear the field error.
 */
public interface InputDataValidationRule<I> {

    boolean validate(I value);

}
