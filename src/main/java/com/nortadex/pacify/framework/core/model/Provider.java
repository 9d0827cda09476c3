/*
 * Turns a JSON array of provider objects into a list of Provider values, each holding an integer
 * id and a non-blank name. providersFromJsonArray casts every element to an object, builds one
 * Provider per object and keeps the present results.
 */
package com.nortadex.pacify.framework.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.func.Preconditions;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.FluentIterable;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.StringUtils;

public class Provider implements Serializable {

    private int id;

    private String name;

    /**
     * Private, so instances come only from JSON parsing. A blank or whitespace-only name is
     * rejected.
     */
    private Provider(final int id, final String name) {
        Preconditions.checkState(StringUtils.isNotBlank(name));
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Each array element must be a JSON object, because getAsJsonObject fails on anything else.
     * The first failure aborts the whole list rather than skipping one entry. providerFromJson
     * never returns absent, so the result has one entry per array element.
     */
    public static List<Provider> providersFromJsonArray(final JsonArray json) {
            return Optional.presentInstancesAsList(
                    FluentIterable.of(json)
                        .transform(new Transformer<JsonElement, JsonObject>() {
                            @Override
                            public JsonObject transform(final JsonElement element) {
                                return element.getAsJsonObject();
                            }
                        })
                        .transform(new Transformer<JsonObject, Optional<Provider>>() {
                            @Override
                            public Optional<Provider> transform(final JsonObject json) {
                                return Provider.providerFromJson(json);
                            }
                        })
                        .toList()
            );
    }

    /**
     * Both keys are required: a missing id or name yields a null element, and reading it fails.
     * The id is read as a BigInteger and narrowed with intValue, which keeps only the low 32 bits,
     * so 4294967297 becomes 1.
     */
    private static Optional<Provider> providerFromJson(final JsonObject json) {
        return Optional.of(
                new Provider(json.get("id").getAsBigInteger().intValue(),
                        json.get("name").getAsString())
        );
    }

}
