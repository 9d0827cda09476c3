/*
 * Wraps a non-blank token string with value equality, and offers a shared sentinel for the invalid
 * case.
 */
package com.nortadex.lib.pacifysdk.core.model;

import com.nortadex.lib.pacifysdk.core.func.Preconditions;

import org.apache.commons.lang3.StringUtils;

public final class Token {

    public static final Token NOT_VALID = new Token("not_valid_token");

    private final String token;

    public Token(String token) {
        // checkState rejects a null, empty or whitespace-only string, so every Token holds real
        // text.
        Preconditions.checkState(StringUtils.isNotBlank(token));
        this.token = token;
    }

    /**
     * Compares by value, so any Token built from the same text as NOT_VALID also reports itself as
     * invalid.
     */
    public boolean isValid() {
        return !NOT_VALID.equals(this);
    }

    @Override
    public String toString() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class check, so only another Token can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        Token token1 = (Token) o;

        return token.equals(token1.token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

}
