package com.nortadex.lib.pacifysdk.sdk.model.entity;

import com.nortadex.lib.pacifysdk.core.func.Function1;
import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.core.model.Token;
import com.nortadex.lib.pacifysdk.sdk.interactor.AuthenticateUserUseCase;
import com.nortadex.lib.pacifysdk.sdk.repository.UserRepository;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public final class UserSession {

    private final AuthenticateUserUseCase authenticateUserUseCase;

    /**
     * Set only on the main thread by a successful signIn; stays null until then.
     */
    private User currentUser;

    public UserSession(UserRepository userRepository) {
        authenticateUserUseCase = new AuthenticateUserUseCase(userRepository);
    }

    public Optional<User> getUser() {
        return Optional.fromNullable(currentUser);
    }

    public Optional<Token> getAuthToken() {
        // Absent when no one is signed in or the user has no usable token.
        return getUser().flatMap(new Function1<User, Optional<Token>>() {
            @Override
            public Optional<Token> call(User user) {
                return user.getAuthToken();
            }
        });
    }

    public Single<User> signIn(AuthenticationParams authenticationParams) {
        return authenticateUserUseCase
                .execute(authenticationParams)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        currentUser = user;
                    }
                });
    }

    public Completable signOut() {
        // TODO: implement.
        throw new UnsupportedOperationException("Not implemented feature yet.");
    }

}
