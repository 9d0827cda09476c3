/*
 * Lists the supported currencies by their code strings and turns a name back into a constant, with
 * Undefined as the fallback.
 */
package com.nortadex.pacify.framework.core.model;

import org.apache.commons.lang3.StringUtils;

public enum Currency {

    USD("USD"),
    CAD("CAD"),
    Undefined("Undefined");

    private final String name;

    Currency(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Undefined is left out, so only real currencies are offered.
     */
    public static String[] getSupportedCurrencies() {
        return new String[] {USD.getName(), CAD.getName()};
    }

    /**
     * Matching ignores case, so "cad" gives CAD. Null or unknown input gives Undefined, and so
     * does the literal "undefined".
     */
    public static Currency fromName(String currencyName) {
        for (Currency currency : values()) {
            if (StringUtils.equalsIgnoreCase(currency.getName(), currencyName)) {
                return currency;
            }
        }
        return Undefined;
    }
}
