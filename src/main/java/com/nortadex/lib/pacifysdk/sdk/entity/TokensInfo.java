/*
 * Holds an organization API key and a user session token, the same pair as AuthenticationParams
 * but in final fields.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.model.Token;

public final class TokensInfo {

    private final Token organizationApiKey;
    private final Token userSessionToken;

    public TokensInfo(Token organizationApiKey, Token userSessionToken) {
        // The session token is checked before the API key, so when both are null, the session
        // token's check is the one that fails.
        this.userSessionToken = Preconditions.checkNotNull(userSessionToken);
        this.organizationApiKey = Preconditions.checkNotNull(organizationApiKey);
    }

    public Token getOrganizationApiKey() {
        return organizationApiKey;
    }

    public Token getUserSessionToken() {
        return userSessionToken;
    }
}
