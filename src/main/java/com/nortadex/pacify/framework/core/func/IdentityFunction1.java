package com.nortadex.pacify.framework.core.func;

/**
 * A function which returns its input value.
 *
 * @param <I> Function's input and output parameter type.
 */
public final class IdentityFunction1<I> implements Function1<I, I> {

    @Override
    public I call(I input) {
        // Returns the same reference it was given, and null passes through unchanged.
        return input;
    }

}
