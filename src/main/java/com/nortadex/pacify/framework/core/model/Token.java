/*
 * Wraps a non-blank token string with value equality and provides one shared sentinel that marks a
 * token as unusable.
 */
package com.nortadex.pacify.framework.core.model;

import com.nortadex.pacify.framework.core.func.Preconditions;

import org.apache.commons.lang3.StringUtils;

public final class Token {
    /**
     * Equality is by string, so any Token built from this same text also reports itself as not
     * valid.
     */
    public static final Token NOT_VALID = new Token("not_valid_token");
    private final String token;

    /**
     * Wrapper for the token string.
     *
     * @param token Token string, must not be blank.
     */
    public Token(final String token) {
        Preconditions.checkState(StringUtils.isNotBlank(token));
        this.token = token;
    }

    public boolean isValid() {
        return !NOT_VALID.equals(this);
    }

    @Override
    public String toString() {
        return this.token;
    }

    /**
     * Compares the exact class and the token text, consistent with hashCode, so tokens work as map
     * keys and set members.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Token other = (Token) o;
        return token.equals(other.token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }
}
