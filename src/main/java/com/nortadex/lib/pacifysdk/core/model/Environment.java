/*
 * Lists the deployment environments and holds one static current choice, Dev until setCurrent
 * replaces it.
 */
package com.nortadex.lib.pacifysdk.core.model;

public enum Environment {
    Local,
    Dev,
    Staging,
    Prod;

    private static Environment current = Dev;

    public static Environment getCurrent() {
        return current;
    }

    public static void setCurrent(Environment environment) {
        current = environment;
    }
}
