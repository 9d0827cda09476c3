/*
 * Holds the visual theme for the UI. Six colors and a company logo are fixed at construction.
 * Alternate logos, a text-field background and a list of provider button backgrounds are optional
 * and set later through setters. The constructor rejects null for every required value, while the
 * optional drawables start as null and may stay that way, so readers of those getters must handle
 * null. The list is stored and returned as the same reference, so the caller and this object share
 * it.
 */
package com.nortadex.pacify.framework.core.model;

import android.graphics.drawable.Drawable;

import com.nortadex.pacify.framework.core.func.Preconditions;

import java.util.List;

public final class PacifyAppearance {
    /**
     * Shared default color that callers can pass when building an appearance; nothing in this
     * class applies it automatically.
     */
    public static final Color PACIFY_PURPLE_COLOR = Color.ofRgb(148, 117, 185);

    private final Color backgroundColor;
    private final Color toolbarTintColor;
    private final Color toolbarTitleColor;
    private final Color buttonBackgroundColor;
    private final Color buttonTitleColor;
    private final Color textColor;
    /**
     * Required logo; it is non-null after construction because of the check in the constructor.
     */
    private final Drawable companyLogo;
    /**
     * These four fields start as null and are only assigned through their setters, which also
     * accept null.
     */
    private Drawable companyLogoAltHorizontal;
    private Drawable companyLogoAltVertical;
    private Drawable editTextBackground;
    private List<Drawable> providerButtonBackgroundList;

    /**
     * Argument order matters: six parameters share the Color type, so a swapped pair still
     * compiles.
     */
    public PacifyAppearance(final Color backgroundColor,
                            final Color toolbarTintColor,
                            final Color toolbarTitleColor,
                            final Color buttonBackgroundColor,
                            final Color buttonTitleColor,
                            final Color textColor,
                            final Drawable companyLogo) {
        // Each checkNotNull returns its argument, so the check and the assignment happen in one
        // step for every required field.
        this.backgroundColor = Preconditions.checkNotNull(backgroundColor);
        this.toolbarTintColor = Preconditions.checkNotNull(toolbarTintColor);
        this.toolbarTitleColor = Preconditions.checkNotNull(toolbarTitleColor);
        this.buttonBackgroundColor = Preconditions.checkNotNull(buttonBackgroundColor);
        this.buttonTitleColor = Preconditions.checkNotNull(buttonTitleColor);
        this.textColor = Preconditions.checkNotNull(textColor);
        this.companyLogo = Preconditions.checkNotNull(companyLogo);
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getToolbarTintColor() {
        return toolbarTintColor;
    }

    public Color getToolbarTitleColor() {
        return toolbarTitleColor;
    }

    public Color getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public Color getButtonTitleColor() {
        return buttonTitleColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public Drawable getCompanyLogo() {
        return companyLogo;
    }

    public Drawable getCompanyLogoAltHorizontal() {
        return companyLogoAltHorizontal;
    }

    public void setCompanyLogoAltHorizontal(Drawable companyLogoAltHorizontal) {
        this.companyLogoAltHorizontal = companyLogoAltHorizontal;
    }

    public Drawable getCompanyLogoAltVertical() {
        return companyLogoAltVertical;
    }

    public void setCompanyLogoAltVertical(Drawable companyLogoAltVertical) {
        this.companyLogoAltVertical = companyLogoAltVertical;
    }

    public Drawable getEditTextBackground() {
        return editTextBackground;
    }

    public void setEditTextBackground(Drawable editTextBackground) {
        this.editTextBackground = editTextBackground;
    }

    /**
     * Returns the stored list itself, or null if no setter call has supplied one.
     */
    public List<Drawable> getProviderButtonBackgroundList() {
        return providerButtonBackgroundList;
    }

    public void setProviderButtonBackgroundList(List<Drawable> providerButtonBackgroundList) {
        this.providerButtonBackgroundList = providerButtonBackgroundList;
    }
}
