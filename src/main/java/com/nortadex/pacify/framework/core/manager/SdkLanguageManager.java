/*
 * Binds LanguageManager to the SDK's language set, English (US) and French (CA). It maps the
 * stored, device or default code back to an SDKSupportedLanguage.
 */
package com.nortadex.pacify.framework.core.manager;

import android.content.Context;

import com.nortadex.pacify.framework.core.api.storage.AppDataStorage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SdkLanguageManager extends LanguageManager {

    public SdkLanguageManager(Context context, AppDataStorage appDataStorage) {
        super(context, appDataStorage);
    }

    @Override
    public Set<? extends SupportedLanguage> getSupportedLanguages() {
        // A new HashSet on each call. Its iteration order decides which language counts as the
        // default when the device language is not supported.
        return new HashSet<>(Arrays.asList(SDKSupportedLanguage.English, SDKSupportedLanguage.French_CA));
    }

    @Override
    public SDKSupportedLanguage getCurrentLanguage() {
        // Returns SDKSupportedLanguage.Undefined if the stored code matches neither enum code.
        return SDKSupportedLanguage.fromLangCode(getCurrentLanguageCode());
    }

    /**
     * Same two languages, in a fixed order, as display names.
     */
    public static String[] getSupportedLanguagesNames() {
        return new String[]{SDKSupportedLanguage.English.getLanguageName(), SDKSupportedLanguage.French_CA.getLanguageName()};
    }
}
