/*
 * Starts an SDK session by signing in through the shared PacifySdk user session with the
 * organization API key and user session token from the tokens info. launch moves results to the
 * Android main thread and, on any sign-in error, falls back to signUpNewUser. That method runs the
 * sign-up flow with the same stored inputs, then signs in again once the flow completes.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.content.Context;

import com.nortadex.lib.pacifysdk.sdk.model.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.model.entity.Coupon;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifySettings;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyUserData;
import com.nortadex.lib.pacifysdk.sdk.model.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.model.entity.User;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * Starts new SDK session.
 * <ol>
 * <li>Try to sign in user.</li>
 * <li>If user not signed in, launch sign-up flow.</li>
 * </ol>
 */
public final class SdkSessionCoordinator {

    private final Context context;
    private final TokensInfo tokensInfo;
    private final Coupon coupon;
    private final PacifyUserData userData;
    private final PacifySettings settings;

    public SdkSessionCoordinator(Context context, TokensInfo tokensInfo, Coupon coupon,
                          PacifyUserData userData, PacifySettings settings)
    {
        //data is allowed to be null
        this.context = context;
        // tokensInfo must be non-null by the time sign-in runs, because createAuthParams
        // dereferences it without a check.
        this.tokensInfo = tokensInfo;
        this.coupon = coupon;
        this.userData = userData;
        this.settings = settings;
    }

    public Single<User> launch() {
        return signInUser()
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends User>>() {
                    @Override
                    public SingleSource<? extends User> apply(Throwable throwable) throws Exception {
                        return signUpNewUser();
                    }
                });
    }

    private Single<User> signInUser() {
        return PacifySdk
                .getInstance()
                .getUserSession()
                .signIn(createAuthParams());
    }

    private AuthenticationParams createAuthParams() {
        return new AuthenticationParams(tokensInfo.getOrganizationApiKey(), tokensInfo.getUserSessionToken());
    }

    public Single<User> signUpNewUser() {
        // signInUser() is called here while the chain is built, before the flow runs; andThen only
        // delays subscribing to its Single until the sign-up Completable completes.
        return new SignUpFlowCoordinator(
                context,
                tokensInfo,
                coupon,
                userData,
                settings
        ).launch()
                .andThen(signInUser());
    }
}
