/*
 * Keeps the signed-in user in memory. signIn runs an authentication use case over the repository,
 * moves to the main thread and stores the user when the call succeeds. getUser and getAuthToken
 * derive their results from that stored field.
 */
package com.nortadex.lib.pacifysdk.sdk.user;

import com.nortadex.lib.pacifysdk.sdk.api.interactor.AuthenticateUserUseCase;
import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.pacify.framework.core.UserSession;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.User;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public final class SdkUserSession implements UserSession {

    private final AuthenticateUserUseCase authenticateUserUseCase;

    /**
     * Set only on the main thread by a successful signIn; stays null until then.
     */
    private User currentUser;

    /**
     * The use case is built once here and reused by every signIn.
     */
    public SdkUserSession(SdkUserRepository userRepository) {
        authenticateUserUseCase = new AuthenticateUserUseCase(userRepository);
    }

    /**
     * Absent until the first successful signIn.
     */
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
        // The user is stored only when the returned Single is subscribed to and succeeds; a failed
        // call leaves any earlier user in place.
        return authenticateUserUseCase
                .execute(authenticationParams)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        // Replaces any user stored by an earlier sign-in.
                        currentUser = user;
                    }
                });
    }

    public Completable signOut() {
        // TODO: implement.
        throw new UnsupportedOperationException("Not implemented feature yet.");
    }

}
