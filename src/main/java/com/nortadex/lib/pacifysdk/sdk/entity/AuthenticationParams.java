/*
 * Holds the two tokens a caller authenticates with: an organization API key and a user session
 * token. Both are null-checked when the object is built and are only read afterwards.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.model.Token;

public final class AuthenticationParams {

    private Token organizationApiKey;
    private Token userSessionToken;

    /**
     * Each argument passes through Preconditions.checkNotNull before it is stored.
     */
    public AuthenticationParams(Token organizationApiKey, Token userSessionToken) {
        this.organizationApiKey = Preconditions.checkNotNull(organizationApiKey);
        this.userSessionToken = Preconditions.checkNotNull(userSessionToken);
    }

    public Token getOrganizationApiKey() {
        return organizationApiKey;
    }

    public Token getUserSessionToken() {
        return userSessionToken;
    }

}
