/*
 * Combines rules for one view into a single rule that passes only when every rule passes. It can
 * also attach itself to a view so the check runs when that view loses focus. Rules are gathered
 * through the Builder, or the of factories that feed it, in the order they are added. validate
 * tries them in that same order.
 */
package com.nortadex.lib.pacifysdk.core.ui.validator;

import android.view.View;

import com.nortadex.lib.pacifysdk.core.func.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public final class UiElementInputDataValidator<Widget extends View>
        implements InputDataValidationRule<Widget> {

    public static <Widget extends View> UiElementInputDataValidator
    <Widget> of(InputDataValidationRule<Widget> firstRule) {
        return UiElementInputDataValidator
                .<Widget>builder()
                .addRule(firstRule)
                .build();
    }

    public static <Widget extends View> UiElementInputDataValidator
    <Widget> of(InputDataValidationRule<Widget> firstRule, InputDataValidationRule<Widget> secondRule) {
        return UiElementInputDataValidator
                .<Widget>builder()
                .addRule(firstRule)
                .addRule(secondRule)
                .build();
    }

    public static <Widget extends View> UiElementInputDataValidator
    <Widget> of(InputDataValidationRule<Widget> firstRule, InputDataValidationRule<Widget> secondRule,
                InputDataValidationRule<Widget>... other) {
        return UiElementInputDataValidator
                .<Widget>builder()
                .addRule(firstRule)
                .addRule(secondRule)
                .addManyRules(Arrays.asList(other))
                .build();
    }

    private final List<InputDataValidationRule<Widget>> rules;

    private UiElementInputDataValidator(Builder<Widget> builder) {
        // The builder's own list is kept, not copied, so rules added to the same builder after
        // build also apply to this validator.
        rules = builder.rules;
    }

    public static <T extends View> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public boolean validate(Widget widget) {
        // matchesAll stops at the first failing rule, so later rules neither run nor clear the
        // error that rule set; with no rules it returns true.
        return IterableUtils.matchesAll(rules, new Predicate<InputDataValidationRule<Widget>>() {
            @Override
            public boolean evaluate(InputDataValidationRule<Widget> rule) {
                return rule.validate(widget);
            }
        });
    }

    public UiElementInputDataValidator<Widget> onFocusLostValidate(final Widget targetWidget) {
        Preconditions.checkNotNull(targetWidget);
        // Replaces any focus listener already set on the view. The result of validate is dropped,
        // so the rules' own setError calls are what the user sees.
        targetWidget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validate(targetWidget);
                }
            }
        });
        // Returned so the call can follow a factory, as in of(a, b).onFocusLostValidate(field).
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
            this.rules.addAll(rules);
            return this;
        }

        public UiElementInputDataValidator<Widget> build() {
            return new UiElementInputDataValidator<>(this);
        }

    }
}
