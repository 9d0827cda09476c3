/*
 * Holds the context, tokens, coupon, user data and settings for a sign-up flow and exposes that
 * flow as a Completable through launch. SdkSessionCoordinator builds a new instance for each
 * sign-up attempt and signs in only after launch completes.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.content.Context;

import com.nortadex.lib.pacifysdk.sdk.model.entity.Coupon;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifySettings;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyUserData;
import com.nortadex.lib.pacifysdk.sdk.model.entity.TokensInfo;

import io.reactivex.Completable;

public final class SignUpFlowCoordinator {

    private final Context context;
    private final TokensInfo tokensInfo;
    private final Coupon coupon;
    private final PacifyUserData pacifyUserData;
    private final PacifySettings pacifySettings;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public SignUpFlowCoordinator(Context context, TokensInfo tokensInfo,
                          Coupon coupon, PacifyUserData pacifyUserData, PacifySettings pacifySettings){

        this.context = context;
        this.tokensInfo = tokensInfo;
        this.coupon = coupon;
        this.pacifyUserData = pacifyUserData;
        this.pacifySettings = pacifySettings;
    }

    public Completable launch() {
        return Completable.error(new UnsupportedOperationException("Not implemented yet."));
    }

}
