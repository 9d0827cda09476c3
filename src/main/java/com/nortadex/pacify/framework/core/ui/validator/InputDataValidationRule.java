/*
 * A rule contract: isValid returns a verdict, and performValidation applies that verdict to the
 * input.
 */
package com.nortadex.pacify.framework.core.ui.validator;

public interface InputDataValidationRule<I> {

    void performValidation(I input);

    boolean isValid(I input);
}
