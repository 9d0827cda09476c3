package com.nortadex.pacify.framework.core.func;

/**
 * Interface for defining a function with no parameters which returns a value.
 *
 * @param <R> Return type.
 */
public interface Function0<R> {

    /**
     * Call a function which uses no parameters and returns a value.
     *
     * @return The return value.
     */
    R call();

}
