/*
 * Holds support email and phone strings. The getters trim them and report blank or null values as
 * absent.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.pacify.framework.core.func.Optional;

import org.apache.commons.lang3.StringUtils;

public final class PacifySupportInfo {

    private final String email;
    private final String phone;

    public static PacifySupportInfo empty() {
        return new PacifySupportInfo("", "");
    }

    public PacifySupportInfo(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    /**
     * Surrounding whitespace is stripped. Null, empty or all-space values become absent, so
     * empty() gives two absent values.
     */
    public Optional<String> getEmail() {
        return Optional.fromNullable(StringUtils.trimToNull(email));
    }

    public Optional<String> getPhone() {
        return Optional.fromNullable(StringUtils.trimToNull(phone));
    }
}
