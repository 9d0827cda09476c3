package com.nortadex.lib.pacifysdk.sdk.entity;

import org.apache.commons.lang3.StringUtils;

/**
 * What the host app already knows about the user, used to prefill sign-up. Any value may be null;
 * the getters give an empty string then.
 */
public final class PacifyUserData {

    private final String email;
    private final String firstName;
    private final String lastName;

    public PacifyUserData(String email, String firstName, String lastName) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getEmail() {
        return StringUtils.defaultString(email);
    }

    public String getFirstName() {
        return StringUtils.defaultString(firstName);
    }

    public String getLastName() {
        return StringUtils.defaultString(lastName);
    }
}
