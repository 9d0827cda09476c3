package com.nortadex.pacify.framework.core;

import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.User;

/**
 * The signed-in user of the running session; both are absent until someone signs in.
 */
public interface UserSession {

    Optional<User> getUser();

    Optional<Token> getAuthToken();
}
