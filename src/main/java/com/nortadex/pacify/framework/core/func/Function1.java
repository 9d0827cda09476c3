package com.nortadex.pacify.framework.core.func;

/**
 * Interface for defining a function with 1 parameter which returns a value.
 *
 * @param <I> This is the first parameter's type.
 * @param <R> Return type.
 */
public interface Function1<I, R> {

    /**
     * Call a function which takes 1 parameter and returns a value.
     *
     * @param input First parameter.
     * @return The return value.
     */
    R call(I input);

}
