package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

/**
 * Receives a sign-up step's result. Back is left to the navigator unless onBack returns true.
 */
public abstract class SignUpScreenDelegate<S, R> {

    protected abstract void onNext(S fromScreen, R result);

    protected boolean onBack(S fromScreen) {
        return false;
    }
}
