package com.nortadex.pacify.framework.core.func;

/**
 * Interface for processing single input item.
 * @param <T> the element type
 */
public interface Consumer<T> {

    /**
     * Consume the given value.
     *
     * @param value the value
     */
    void accept(T value);

}
