/*
 * Wraps a no-argument boolean function as a page check; validate calls it afresh each time, so the
 * answer reflects the page's state at that moment.
 */
package com.nortadex.lib.pacifysdk.core.ui.validator;

import com.nortadex.lib.pacifysdk.core.func.Function0;

public final class PageDataValidator {

    private final Function0<Boolean> validationCondition;

    public PageDataValidator(Function0<Boolean> validationCondition) {
        this.validationCondition = validationCondition;
    }

    public boolean validate() {
        return validationCondition.call();
    }
}
