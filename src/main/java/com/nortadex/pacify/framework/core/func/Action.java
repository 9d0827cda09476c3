package com.nortadex.pacify.framework.core.func;

/**
 * An action. It runs the action and does not return any result.
 */
public interface Action {

    /**
     * Action to perform.
     */
    void run();

}
