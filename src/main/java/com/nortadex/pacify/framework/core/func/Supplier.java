package com.nortadex.pacify.framework.core.func;

/**
 * A supplier of results.
 * @param <T> the result type
 */
public interface Supplier<T> {

    /**
     * Returns the supplied value.
     *
     * @return the supplied value
     */
    T get();

}
