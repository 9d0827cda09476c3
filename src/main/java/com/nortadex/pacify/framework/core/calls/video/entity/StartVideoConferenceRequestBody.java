/*
 * Carries what a call request needs: session token, provider role, language and device info.
 * toJson flattens them into four JSON properties. The constructor checks nothing, so a null
 * argument surfaces only when toJson dereferences it.
 */
package com.nortadex.pacify.framework.core.calls.video.entity;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.manager.LanguageManager.SupportedLanguage;
import com.nortadex.pacify.framework.core.model.DeviceInfo;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.User;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

/**
 * Asks the server to register a call with a provider of the given role; the device's call
 * conditions go along as details.
 */
public final class StartVideoConferenceRequestBody implements JsonSerializable {

    private final Token authenticityToken;
    private final User.ProviderRole providerRole;
    private final SupportedLanguage language;
    private final DeviceInfo deviceInfo;

    public StartVideoConferenceRequestBody(Token authenticityToken, User.ProviderRole providerRole,
                                           SupportedLanguage language, DeviceInfo deviceInfo) {
        this.authenticityToken = authenticityToken;
        this.providerRole = providerRole;
        this.language = language;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public JsonObject toJson() {
        JsonObject res = new JsonObject();
        res.addProperty("authenticityToken", authenticityToken.toString());
        // The role goes out as its numeric id under "roleId", and the language as its code under
        // "lang".
        res.addProperty("roleId", providerRole.getId());
        res.addProperty("lang", language.getLanguageCode());
        // The device's call conditions travel as one string under "details", not as a nested
        // object.
        res.addProperty("details", deviceInfo.videoCallConditionsAsString());
        return res;
    }
}
