/*
 * Combines several InputDataValidationRule objects for one Android View into a single rule, kept
 * in the order they were added through Builder or the of factories. isValid passes only if every
 * rule passes. performValidation shows the error of the first failing rule only, or, when none
 * fail, runs every rule so each clears any error it set. onFocusLostValidate hooks a widget so
 * that leaving it triggers validation, and because the composite is itself a rule it can be nested
 * in another.
 */
package com.nortadex.pacify.framework.core.ui.validator;

import android.view.View;

import com.nortadex.pacify.framework.core.func.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public final class UiElementInputDataValidator<Widget extends View> implements
        InputDataValidationRule<Widget> {

    /**
     * Order matters: the first failing rule in this list decides which error message the widget
     * shows.
     */
    private final List<InputDataValidationRule<Widget>> rules;

    public static <Widget extends View> UiElementInputDataValidator<Widget> of(
            InputDataValidationRule<Widget> firstRule) {

        return UiElementInputDataValidator.<Widget>builder()
                .addRule(firstRule)
                .build();
    }

    public static <Widget extends View> UiElementInputDataValidator<Widget> of(
            InputDataValidationRule<Widget> firstRule,
            InputDataValidationRule<Widget> secondRule) {

        return UiElementInputDataValidator.<Widget>builder()
                .addRule(firstRule)
                .addRule(secondRule)
                .build();
    }

    @SafeVarargs
    public static <Widget extends View> UiElementInputDataValidator<Widget> of(
            InputDataValidationRule<Widget> firstRule,
            InputDataValidationRule<Widget> secondRule,
            InputDataValidationRule<Widget>... other) {

        return UiElementInputDataValidator.<Widget>builder()
                .addRule(firstRule)
                .addRule(secondRule)
                .addManyRules(Arrays.asList(other))
                .build();
    }

    private UiElementInputDataValidator(
            Builder<Widget> builder) {
        // The list is the builder's own, not a copy, so rules added to the same builder after
        // build() also apply to validators already built from it.
        this.rules = builder.rules;
    }

    public static <T extends View> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public void performValidation(final Widget widget) {
        // find returns null when no rule fails, which includes an empty rule list.
        final InputDataValidationRule<Widget> firstInvalid = IterableUtils.find(rules,
                new Predicate<InputDataValidationRule<Widget>>() {
                    @Override
                    public boolean evaluate(InputDataValidationRule<Widget> rule) {
                        return !rule.isValid(widget);
                    }
                });
        if (firstInvalid != null) {
            // Only this rule sets its error, so with notEmptyRule before validEmailRule an empty
            // field shows the empty-field message instead of having it overwritten by the email
            // one.
            firstInvalid.performValidation(widget);
        } else {
            //all rules valid, check again to clear widget error state
            IterableUtils.forEach(rules, new Closure<InputDataValidationRule<Widget>>() {
                @Override
                public void execute(InputDataValidationRule<Widget> rule) {
                    // Each rule re-checks and, for the EditText rules, calls setError(null), which
                    // clears an error left by an earlier failed run.
                    rule.performValidation(widget);
                }
            });
        }
    }

    @Override
    public boolean isValid(final Widget widget) {
        // matchesAll stops at the first failing rule and yields true for an empty rule list.
        return IterableUtils.matchesAll(rules, new Predicate<InputDataValidationRule<Widget>>() {
            @Override
            public boolean evaluate(InputDataValidationRule<Widget> rule) {
                return rule.isValid(widget);
            }
        });
    }

    public UiElementInputDataValidator<Widget> onFocusLostValidate(final Widget targetWidget) {
        Preconditions.checkNotNull(targetWidget);
        // A View keeps one focus listener, so this replaces any listener already set, and a later
        // setOnFocusChangeListener call on the widget removes this one.
        targetWidget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // It acts only when the widget is invalid, so correcting the field and leaving it
                // does not clear a shown error; only a later performValidation call does that.
                if (!hasFocus && !isValid(targetWidget)) {
                    performValidation(targetWidget);
                }
            }
        });
        // Returning this allows chaining straight after of(...).
        return this;
    }

    public static final class Builder<Widget extends View> {

        private final List<InputDataValidationRule<Widget>> rules = new ArrayList<>();

        private Builder() {

        }

        public Builder<Widget> addRule(InputDataValidationRule<Widget> rule) {
            rules.add(rule);
            return this;
        }

        public Builder<Widget> addManyRules(List<? extends InputDataValidationRule<Widget>> rules) {
            // New rules go after the existing ones, in the given list's iteration order.
            this.rules.addAll(rules);
            return this;
        }

        public UiElementInputDataValidator<Widget> build() {
            return new UiElementInputDataValidator<>(this);
        }
    }
}
