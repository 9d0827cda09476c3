/*
 * Gathers the configuration a host app passes to the SDK: appearance, environment, support
 * contacts, title, language, currency, main-screen options and a custom organization features key.
 * Three constructors chain from fewest to most arguments. When arguments are omitted they fill in
 * English, USD, the default main-screen config and a null features key. Most fields are final;
 * only the skip-promo-code flag and the intro description text can change after construction,
 * through their setters.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.Currency;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;

public final class PacifySdkSettings {

    private final PacifyAppearance pacifyAppearance;
    private final PacifyEnvironment pacifyEnvironment;
    private final PacifySupportInfo supportInfo;
    private final String appTitle;
    private final LanguageManager.SDKSupportedLanguage language;
    private final Currency currency;
    private final PacifyMainScreenConfig mainScreenConfig;
    private final String customOrgFeaturesKey;

    /**
     * isSkipPromoCodeEnabled starts true on every constructor path. introDescriptionText starts
     * null until setIntroDescriptionText is called.
     */
    private boolean isSkipPromoCodeEnabled;
    private String introDescriptionText;

    public PacifySdkSettings(PacifyAppearance pacifyAppearance, PacifyEnvironment pacifyEnvironment,
                             PacifySupportInfo supportInfo, String appTitle, LanguageManager.SDKSupportedLanguage language, Currency currency,
                             PacifyMainScreenConfig mainScreenConfig, String customOrgFeaturesKey) {
        // Only appearance, support info, environment and app title are null-checked. Language,
        // currency, main-screen config and features key are stored as given, so they may be null
        // when this constructor is called directly.
        this.pacifyAppearance = Preconditions.checkNotNull(pacifyAppearance);
        this.supportInfo = Preconditions.checkNotNull(supportInfo);
        this.pacifyEnvironment = Preconditions.checkNotNull(pacifyEnvironment);
        this.appTitle = Preconditions.checkNotNull(appTitle);
        this.language = language;
        this.currency = currency;
        this.isSkipPromoCodeEnabled = true;
        this.mainScreenConfig = mainScreenConfig;
        this.customOrgFeaturesKey = customOrgFeaturesKey;
    }

    public PacifySdkSettings(PacifyAppearance pacifyAppearance, PacifyEnvironment pacifyEnvironment, PacifySupportInfo supportInfo, String appTitle, LanguageManager.SDKSupportedLanguage language, Currency currency){
        // Supplies the default main-screen config and no custom features key.
        this(pacifyAppearance, pacifyEnvironment, supportInfo, appTitle, language, currency, PacifyMainScreenConfig.getDefault(), null);
    }

    public PacifySdkSettings(PacifyAppearance pacifyAppearance, PacifyEnvironment pacifyEnvironment, PacifySupportInfo supportInfo, String appTitle) {
        // Delegates through the six-argument constructor, so this path ends with English, USD, the
        // default main-screen config and a null features key.
        this(pacifyAppearance, pacifyEnvironment, supportInfo, appTitle, LanguageManager.SDKSupportedLanguage.English, Currency.USD);
    }

    public PacifyAppearance getPacifyAppearance() {
        return pacifyAppearance;
    }

    public PacifyEnvironment getPacifyEnvironment() {
        return pacifyEnvironment;
    }

    public PacifySupportInfo getSupportInfo() {
        return supportInfo;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public LanguageManager.SDKSupportedLanguage getLanguage() {
        return language;
    }

    public Currency getCurrency() {
        return currency;
    }

    public boolean isSkipPromoCodeEnabled() {
        return isSkipPromoCodeEnabled;
    }

    public void setSkipPromoCodeEnabled(boolean skipPromoCodeEnabled) {
        isSkipPromoCodeEnabled = skipPromoCodeEnabled;
    }

    public void setIntroDescriptionText(String introDescriptionText) {
        this.introDescriptionText = introDescriptionText;
    }

    public String getIntroDescriptionText() {
        return introDescriptionText;
    }

    public PacifyMainScreenConfig getMainScreenConfig() {
        return this.mainScreenConfig;
    }

    public String getCustomOrgFeaturesKey(){
        return this.customOrgFeaturesKey;
    }
}
