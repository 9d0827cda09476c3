/*
 * Holds the ID and refresh token pair, which Gson maps through the snake_case names, and reads
 * facts from the ID token. The ID token is decoded lazily into a JWT and cached. Expiry, role,
 * active flag and authenticity token are then read from that decoded form. Each claim getter
 * returns absent when the token can't be decoded.
 */
package com.nortadex.pacify.framework.core.model;

import com.auth0.android.jwt.JWT;
import com.google.gson.annotations.SerializedName;
import com.nortadex.pacify.framework.core.func.Optional;

import org.apache.commons.lang3.StringUtils;

public class Auth0Data {

    @SerializedName("id_token")
    private String idToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Transient, so Gson neither writes nor reads it. It is filled on first use by getJWT.
     */
    private transient JWT decodedJWT;

    /**
     * Custom claim names, namespaced by URL, that the getters below read from the decoded token.
     */
    private static String authenticityTokenKey = "https://pacify.com/authenticityToken";
    private static String isActiveKey = "https://pacify.com/isActive";
    private static String roleIdKey = "https://pacify.com/roleId";

    public Auth0Data(String idToken, String refreshToken, String connection) {
        this.idToken = idToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Any failure while decoding, including a null or malformed token, leaves the cache null. The
     * next call then tries decoding again.
     */
    private JWT getJWT() {
        if (decodedJWT  == null) {
            try {
                decodedJWT = new JWT(idToken);
            } catch (Throwable e) {
                decodedJWT = null;
            }
        }
        return decodedJWT;
    }

    public Optional<String> getIdToken() {
        // Blank or whitespace-only tokens are reported as absent and not as empty strings.
        return StringUtils.isNotBlank(idToken) ? Optional.of(idToken) : Optional.<String>absent();
    }

    public Optional<String> getRefreshToken() {
        return StringUtils.isNotBlank(refreshToken) ? Optional.of(refreshToken) : Optional.<String>absent();
    }

    public Boolean isTokenExpired() {
        // An undecodable token counts as expired. Otherwise the library's expiry check runs with a
        // leeway of 60 seconds.
        return getJWT() == null || getJWT().isExpired(60);
    }

    Optional<Integer> getRoleId() {
        if(getJWT() == null) {
            return Optional.absent();
        }
        // fromNullable turns a missing or non-integer claim value into absent. Package-private, so
        // only this package reads the role.
        return Optional.fromNullable(getJWT().getClaim(roleIdKey).asInt());
    }

    public Optional<Boolean> isActive() {
        if(getJWT() == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(getJWT().getClaim(isActiveKey).asBoolean());
    }

    public Optional<String> getAuthenticityToken() {
        if(getJWT() == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(getJWT().getClaim(authenticityTokenKey).asString());
    }
}
