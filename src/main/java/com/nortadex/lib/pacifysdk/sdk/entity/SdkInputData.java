/*
 * Bundles the four inputs the SDK starts from: tokens, a coupon, user data and settings. Each
 * reference is stored as passed, without null checks, and is exposed only through getters.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.pacify.framework.core.model.Coupon;

public final class SdkInputData {

    private final TokensInfo tokensInfo;
    private final Coupon coupon;
    private final PacifyUserData pacifyUserData;
    private final PacifySdkSettings pacifySdkSettings;

    public SdkInputData(TokensInfo tokensInfo, Coupon coupon, PacifyUserData pacifyUserData, PacifySdkSettings pacifySdkSettings) {
        this.tokensInfo = tokensInfo;
        this.coupon = coupon;
        this.pacifyUserData = pacifyUserData;
        this.pacifySdkSettings = pacifySdkSettings;
    }

    public TokensInfo getTokensInfo() {
        return tokensInfo;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public PacifyUserData getPacifyUserData() {
        return pacifyUserData;
    }

    /**
     * The getter name differs from the field's; it returns the PacifySdkSettings instance.
     */
    public PacifySdkSettings getPacifySettings() {
        return pacifySdkSettings;
    }
}
