package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

/**
 * For steps that produce no result: the null result is dropped.
 */
public abstract class NoResultSignUpScreenDelegate<S> extends SignUpScreenDelegate<S, Void> {

    @Override
    protected final void onNext(S fromScreen, Void result) {
        onNext(fromScreen);
    }

    protected abstract void onNext(S fromScreen);
}
