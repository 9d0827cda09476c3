/*
 * Keeps the app's chosen language, falls back to the device or a default language, and applies it
 * to the shared Android resources. Subclasses say which languages exist through
 * getSupportedLanguages and map the current code back to a language through getCurrentLanguage.
 * setCurrentLanguage saves the code to AppDataStorage, then switches the resources locale, and
 * only then notifies the registered listeners. Two enums, for the SDK and for patients, supply the
 * language sets, and each has an Undefined fallback for unknown codes or names.
 */
package com.nortadex.pacify.framework.core.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.nortadex.pacify.framework.core.api.storage.AppDataStorage;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Manager that provides selected language for pre-defined models
 */

public abstract class LanguageManager {

    private final Context context;
    private final AppDataStorage appDataStorage;
    /**
     * Plain list with no duplicate check, so a listener added twice is notified twice, and remove
     * drops only one copy.
     */
    private final List<LanguageChangeListener> listeners;

    public LanguageManager(Context context, AppDataStorage appDataStorage) {
        this.context = context;
        this.appDataStorage = appDataStorage;
        this.listeners = new ArrayList<>();
    }

    /**
     * Must hold at least one language, because the fallback in
     * selectedDeviceLanguageOrFirstSupported reads element 0 of the derived code list.
     */
    public abstract Set<? extends SupportedLanguage> getSupportedLanguages();

    /**
     * Implementations map getCurrentLanguageCode back to their own language type.
     */
    public abstract SupportedLanguage getCurrentLanguage();

    public interface LanguageChangeListener {
        void onLanguageChanged(SupportedLanguage language);
    }

    public void addLanguageChangeListener(LanguageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeLanguageChangeListener(LanguageChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return current language code if app data storage contains one. If not returns
     * a language which is currently active on device. If current device
     * language is not supported by application in this case will be
     * returned the first supported language.
     */
    public String getCurrentLanguageCode() {
        // The fallback argument is evaluated on every call, even when a stored code exists, so an
        // empty supported set throws here either way.
        return appDataStorage.getLanguage().or(selectedDeviceLanguageOrFirstSupported());
    }

    private String selectedDeviceLanguageOrFirstSupported() {
        String deviceLangCode = getDeviceLanguageCode();
        List<String> supportedLangCodes = getSupportedLangCodes();
        // "First" means first in the iteration order of the set the subclass returns, and for a
        // HashSet that order is not the order the languages were declared in.
        String firstSupportedLanguageCode = supportedLangCodes.get(0);
        return supportedLangCodes.contains(deviceLangCode)
                ? deviceLangCode : firstSupportedLanguageCode;
    }

    /**
     * Codes are collected in the set's iteration order, and selectedDeviceLanguageOrFirstSupported
     * relies on that order.
     */
    public List<String> getSupportedLangCodes() {
        List<String> res = new ArrayList<>();
        for (SupportedLanguage supportedLanguage : getSupportedLanguages()) {
            res.add(supportedLanguage.getLanguageCode());
        }
        return res;
    }

    private static String getDeviceLanguageCode() {
        // Returns only the language part of the default locale, with no country: a device set to
        // English (US) gives "en".
        return Locale.getDefault().getLanguage();
    }

    /**
     * Persisting first means later getCurrentLanguageCode calls return this code and not the
     * device fallback.
     */
    private void setCurrentLanguageCode(String langCode) {
        appDataStorage.saveLanguage(langCode);
        setLanguage(langCode);
    }

    public void setCurrentLanguage(SupportedLanguage selectedLanguage) {
        setCurrentLanguageCode(selectedLanguage.getLanguageCode());
        // Listeners run after the storage and the resources are updated, so getLocalizedString
        // inside a callback already returns text in the new language.
        notifyListenersOnLanguageChange(selectedLanguage);
    }

    private void notifyListenersOnLanguageChange(SupportedLanguage selectedLanguage) {
        for (LanguageChangeListener listener : listeners) {
            listener.onLanguageChanged(selectedLanguage);
        }
    }

    /**
     * A null code leaves the resources locale unchanged while storage still gets the save.
     */
    private void setLanguage(String language) {
        if (language != null) {
            updateResourcesLocale(language);
        }
    }

    private void updateResourcesLocale(String language) {
        Configuration configuration = getResources().getConfiguration();
        // Changes the Configuration object that the context's Resources hold and then pushes it
        // back, so every later string lookup through this context uses the new locale.
        configuration.locale = localeForLanguage(language);
        getResources().updateConfiguration(configuration, null);
    }

    /**
     * Codes with a hyphen become language plus country: "fr-CA" gives Locale("fr", "CA"), and "en"
     * gives Locale("en"). Only the first two hyphen-separated parts are used.
     */
    private Locale localeForLanguage(String language) {
        return language.contains("-")
                ? new Locale(language.split("-")[0], language.split("-")[1])
                : new Locale(language);
    }

    /**
     * Resolved against whatever locale updateResourcesLocale last applied.
     */
    public String getLocalizedString(@StringRes int stringResId) {
        return getResources().getString(stringResId);
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Code strings use the form accepted by localeForLanguage, either "xx" or "xx-YY".
     */
    public interface SupportedLanguage {
        String getLanguageName();

        String getLanguageCode();
    }

    public enum SDKSupportedLanguage implements SupportedLanguage {

        English("English (US)", "en"),
        French_CA("French (CA)", "fr-CA"),
        /**
         * Returned by the lookups when nothing matches. It is left out of all(), so it never
         * counts as supported.
         */
        Undefined("", "");

        private final String languageName;
        private final String languageCode;

        SDKSupportedLanguage(String langName, String langCode) {
            this.languageName = langName;
            this.languageCode = langCode;
        }

        public static Set<SDKSupportedLanguage> all() {
            return EnumSet.of(English, French_CA);
        }

        /**
         * Matching ignores case, so "FR-ca" finds French_CA. A null or unknown code returns
         * Undefined. An empty string matches Undefined's own empty code.
         */
        public static SDKSupportedLanguage fromLangCode(String langCode) {
            for (SDKSupportedLanguage language : values()) {
                if (StringUtils.equalsIgnoreCase(language.getLanguageCode(), langCode)) {
                    return language;
                }
            }
            return Undefined;
        }

        /**
         * Matches the display names ("English (US)" and the others) without regard to case, and
         * returns Undefined when no name matches.
         */
        public static SDKSupportedLanguage fromLangName(String langName) {
            for (SDKSupportedLanguage language : values()) {
                if (StringUtils.equalsIgnoreCase(language.getLanguageName(), langName)) {
                    return language;
                }
            }
            return Undefined;
        }

        @Override
        public String getLanguageName() {
            return languageName;
        }

        @Override
        public String getLanguageCode() {
            return languageCode;
        }
    }

    /**
     * Same shape and lookup rules as SDKSupportedLanguage, but with English and Spanish as the
     * languages.
     */
    public enum PatientSupportedLanguage implements SupportedLanguage {

        English("English (US)", "en"),
        Spanish("Spanish", "es"),
        Undefined("", "");

        private final String languageName;
        private final String languageCode;

        PatientSupportedLanguage(String langName, String langCode) {
            this.languageName = langName;
            this.languageCode = langCode;
        }

        /**
         * Undefined is left out, so the set has only the two real languages.
         */
        public static Set<PatientSupportedLanguage> all() {
            return EnumSet.of(English, Spanish);
        }

        public static PatientSupportedLanguage fromLangCode(String langCode) {
            for (PatientSupportedLanguage language : values()) {
                if (StringUtils.equalsIgnoreCase(language.getLanguageCode(), langCode)) {
                    return language;
                }
            }
            return Undefined;
        }

        public static PatientSupportedLanguage fromLangName(String langName) {
            for (PatientSupportedLanguage language : values()) {
                if (StringUtils.equalsIgnoreCase(language.getLanguageName(), langName)) {
                    return language;
                }
            }
            return Undefined;
        }

        @Override
        public String getLanguageName() {
            return languageName;
        }

        @Override
        public String getLanguageCode() {
            return languageCode;
        }
    }
}
