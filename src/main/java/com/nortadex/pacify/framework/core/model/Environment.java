/*
 * Holds a process-wide current deployment environment, Dev until setCurrent is called.
 */
package com.nortadex.pacify.framework.core.model;

public enum Environment {
    Local, Dev, Testing, Staging, Prod;

    private static Environment current = Dev;

    public static Environment getCurrent() {
        return current;
    }

    /**
     * Changes the value seen by every later getCurrent caller in the process.
     */
    public static void setCurrent(Environment environment) {
        Environment.current = environment;
    }
}
