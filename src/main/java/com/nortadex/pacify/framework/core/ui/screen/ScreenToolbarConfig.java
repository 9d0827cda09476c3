/*
 * Describes how a screen's toolbar should look and behave: visibility, animation, colors, title,
 * an optional left icon and an optional right text label, each with an optional click action.
 * Values are gathered on the Builder obtained from with(), and build() copies them into a new
 * instance. The shown code never reassigns those fields afterwards. Unset colors default to
 * NOT_DEFINED, a missing right label reads back as an empty string, and a missing action reads
 * back as an absent Optional.
 */
package com.nortadex.pacify.framework.core.ui.screen;

import android.graphics.drawable.Drawable;

import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.Color;

import org.apache.commons.lang3.StringUtils;

public final class ScreenToolbarConfig {

    /**
     * Fully transparent black, used as the default for any color not set on the builder.
     */
    public static final Color NOT_DEFINED = Color.BLACK.fullyTransparent();

    private final boolean isVisible;
    private final boolean isAnimated;
    private final Color backgroundColor;
    private final Color titleColor;
    private final String title;

    private Drawable leftSideIcon;
    private Action leftSideIconClickAction;

    private String rightSideTextLabel;
    private Action rightSideLabelClickAction;


    /**
     * Hidden toolbar; every other value is a builder default.
     */
    public static ScreenToolbarConfig notVisibleToolbar() {
        return ScreenToolbarConfig.with().visible(false).build();
    }

    /**
     * Values are copied, so later builder calls don't change this instance, though the Drawable
     * and Color objects themselves are shared.
     */
    private ScreenToolbarConfig(Builder builder) {
        this.backgroundColor = builder.backgroundColor;
        this.titleColor = builder.titleColor;
        this.isVisible = builder.isVisible;
        this.isAnimated = builder.isAnimated;
        this.title = builder.title;

        this.leftSideIcon = builder.leftSideIcon;

        this.rightSideTextLabel = builder.rightSideTextLabel;
        this.rightSideLabelClickAction = builder.rightSideLabelClickAction;

        this.leftSideIconClickAction = builder.leftSideIconClickAction;

    }

    public boolean isVisible() {
        return this.isVisible;
    }

    public boolean isAnimated() {
        return this.isAnimated;
    }

    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    public Color getTitleColor() {
        return this.titleColor;
    }

    public String getTitle() {
        return this.title;
    }

    public Drawable getLeftSideIcon() {
        return this.leftSideIcon;
    }

    public String getRightSideTextLabel() {
        // A null label comes back as "".
        return StringUtils.defaultString(this.rightSideTextLabel);
    }

    public Optional<Action> getRightSideLabelClickAction() {
        // Absent when the label was set without an action or never set.
        return Optional.fromNullable(this.rightSideLabelClickAction);
    }

    public Optional<Action> getLeftSideIconClickAction() {
        return Optional.fromNullable(this.leftSideIconClickAction);
    }

    public static Builder with() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Defaults: visible, not animated, empty title, no icon, label or actions.
         */
        private boolean isVisible = true;
        private boolean isAnimated = false;

        private Color backgroundColor = NOT_DEFINED;
        private Color titleColor = NOT_DEFINED;
        private String title = "";
        private Drawable leftSideIcon;
        private Action leftSideIconClickAction;
        private String rightSideTextLabel;
        private Action rightSideLabelClickAction;

        private Builder() {
        }

        public Builder visible(boolean value) {
            this.isVisible = value;
            return this;
        }

        public Builder animated(boolean isAnimated) {
            this.isAnimated = isAnimated;
            return this;
        }

        public Builder backgroundColor(Color color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder titleColor(Color color) {
            this.titleColor = color;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Leaves any earlier click action in place. For example, leftSideIcon(a, act) followed by
         * leftSideIcon(b) keeps act with icon b.
         */
        public Builder leftSideIcon(Drawable icon) {
            this.leftSideIcon = icon;
            return this;
        }

        public Builder leftSideIcon(Drawable icon, Action clickAction) {
            this.leftSideIcon = icon;
            this.leftSideIconClickAction = clickAction;
            return this;
        }

        /**
         * Like the one-argument icon setter, this keeps any click action set by an earlier call.
         */
        public Builder rightSideLabel(String text) {
            this.rightSideTextLabel = text;
            return this;
        }

        public Builder rightSideLabel(String text, Action clickAction) {
            this.rightSideTextLabel = text;
            this.rightSideLabelClickAction = clickAction;
            return this;
        }

        public ScreenToolbarConfig build() {
            return new ScreenToolbarConfig(this);
        }

    }
}
