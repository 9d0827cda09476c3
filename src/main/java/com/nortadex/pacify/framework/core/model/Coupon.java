/*
 * Holds an optional coupon code. Blank input collapses to a single "no coupon" form, and
 * surrounding whitespace is trimmed only when the code is read.
 */
package com.nortadex.pacify.framework.core.model;

import com.nortadex.pacify.framework.core.func.Optional;

import org.apache.commons.lang3.StringUtils;

public final class Coupon {

    private final String coupon;

    public static Coupon notExists() {
        return new Coupon("");
    }

    public static Coupon create(String coupon) {
        // Blank input, including null and whitespace-only strings, gives the empty coupon.
        return StringUtils.isNotBlank(coupon) ? new Coupon(coupon) : notExists();
    }

    private Coupon(String coupon) {
        this.coupon = coupon;
    }

    public Optional<String> asString() {
        // trimToNull gives " SAVE10 " as "SAVE10", and an empty or blank code as absent.
        return Optional.fromNullable(StringUtils.trimToNull(coupon));
    }

    @Override
    public String toString() {
        // Prints an empty string for no coupon, so string concatenation never shows "null".
        return asString().or("");
    }
}
