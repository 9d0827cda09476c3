/*
 * Builds a JSON object with keys authenticityToken, pointOfSale and lang from a token, a
 * point-of-sale string and a language. Its three fields are public and final.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.serializer.JsonSerializable;

public final class PointOfSalePostBody implements JsonSerializable {

    public final Token authenticityToken;
    public final String pointOfSale;
    public final LanguageManager.SupportedLanguage language;

    public PointOfSalePostBody(Token authenticityToken, String pointOfSale, LanguageManager.SupportedLanguage language) {
        this.authenticityToken = authenticityToken;
        this.pointOfSale = pointOfSale;
        this.language = language;
    }

    @Override
    public JsonObject toJson() {
        JsonObject res = new JsonObject();
        res.addProperty("authenticityToken", authenticityToken.toString());
        res.addProperty("pointOfSale", pointOfSale);
        res.addProperty("lang", language.getLanguageCode());
        return res;
    }
}
