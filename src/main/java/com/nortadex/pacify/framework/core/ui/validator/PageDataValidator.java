/*
 * Wraps a caller-supplied condition, and isAllValid runs it again on every call, so the answer
 * follows the page's current state rather than a stored result.
 */
package com.nortadex.pacify.framework.core.ui.validator;

import com.nortadex.pacify.framework.core.func.Function0;

public final class PageDataValidator {

    private final Function0<Boolean> validationCondition;

    public PageDataValidator(Function0<Boolean> validationCondition) {
        this.validationCondition = validationCondition;
    }

    public boolean isAllValid() {
        return validationCondition.call();
    }
}
