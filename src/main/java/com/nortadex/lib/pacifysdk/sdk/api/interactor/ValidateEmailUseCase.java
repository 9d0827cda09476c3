/*
 * Asks SdkUserRepository to validate an email and returns its Completable, subscribed on the IO
 * scheduler.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.pacify.framework.core.interactor.CompletableUseCase;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public final class ValidateEmailUseCase implements CompletableUseCase<String> {

    private final SdkUserRepository userRepository;

    public ValidateEmailUseCase(SdkUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Completable execute(String email) {
        // The email is passed through unchecked; any validation happens in the repository.
        return userRepository.validateEmail(email)
                .subscribeOn(Schedulers.io());
    }

}
