/*
 * Authenticates a user by delegating the AuthenticationParams to SdkUserRepository.authenticate
 * and returning its Single of User.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.pacify.framework.core.interactor.SingleUseCase;
import com.nortadex.pacify.framework.core.model.User;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class AuthenticateUserUseCase implements SingleUseCase<AuthenticationParams, User> {

    private SdkUserRepository userRepository;

    public AuthenticateUserUseCase(SdkUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Single<User> execute(AuthenticationParams authParams) {
        // subscribeOn runs the repository's subscription on the IO scheduler; the thread results
        // are observed on is left to the caller.
        return userRepository.authenticate(authParams)
                .subscribeOn(Schedulers.io());
    }

}
