/*
 * Wraps a numeric tax rate and parses it from a JSON object.
 */
package com.nortadex.pacify.framework.core.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.pacify.framework.core.func.Optional;

public class TaxRate {

    private double rate;

    public TaxRate(final double rate) {
        this.rate = rate;
    }

    public double getRate() {
        return rate;
    }

    /**
     * A null object gives absent. An object without a rate key still gives a present TaxRate of 0,
     * so absent and zero mean different things. A rate that is not numeric makes getAsDouble
     * throw.
     */
    public static Optional<TaxRate> fromJson(final JsonObject jsonObject) {
        if (jsonObject == null || jsonObject.isJsonNull()) {
            return Optional.absent();
        } else {
            final JsonElement jsonElement = jsonObject.get("rate");
            final double taxRateValue = jsonElement == null ? 0 : jsonElement.getAsDouble();

            return Optional.of(new TaxRate(taxRateValue));
        }
    }
}
