/*
 * Reads string resources through the supplied Context's current Resources, fetched again on each
 * call. Both public methods perform the same lookup, and the package-private constructor limits
 * creation to this package.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;

public final class LanguageManager {

    private final Context context;

    LanguageManager(Context context) {
        this.context = context;
    }

    /**
     * Gets localized string for Sdk language.
     */
    public String getLocalizedString(@StringRes int stringId) {
        return getResources().getString(stringId);
    }

    /**
     * Gets text string from resources.
     */
    public String getString(@StringRes int stringResId) {
        return getResources().getString(stringResId);
    }

    private Resources getResources() {
        return context.getResources();
    }
}
