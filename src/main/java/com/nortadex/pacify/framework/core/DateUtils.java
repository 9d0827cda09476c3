package com.nortadex.pacify.framework.core;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats shared by the UI.
 */
public final class DateUtils {

    /**
     * Shared by every expiration check; two-digit years are resolved relative to when this
     * formatter was created. It is strict, so a month such as 13 does not parse.
     */
    public static final SimpleDateFormat CREDIT_CARD_EXPIRATION_DATE_FORMATTER = new SimpleDateFormat("MM/yy",
            Locale.getDefault());

    static {
        CREDIT_CARD_EXPIRATION_DATE_FORMATTER.setLenient(false);
    }

    private DateUtils() {
    }
}
