/*
 * A present-or-absent holder with factories, accessors that throw or fall back, and chainable
 * callback and mapping helpers. Absence is a null value. The constructor is private and of rejects
 * null, so every absent instance is the shared ABSENT object; the cast in absent is sound because
 * that object holds no value of any type.
 */
package com.nortadex.pacify.framework.core.func;

import java.util.ArrayList;
import java.util.List;

/**
 * An immutable object that may contain a non-null reference to another object.
 *
 * @param <T> the type of instance that can be contained
 */
public final class Optional<T> {

    private static final Optional<?> ABSENT = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> absent() {
        return (Optional<T>) ABSENT;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(Preconditions.checkNotNull(value));
    }

    public static <T> Optional<T> fromNullable(T value) {
        return value == null ? Optional.<T>absent() : new Optional<>(value);
    }

    /**
     * Returns the values of the present instances, in order, skipping the absent ones.
     */
    public static <T> List<T> presentInstancesAsList(Iterable<? extends Optional<? extends T>> optionals) {
        List<T> result = new ArrayList<>();
        for (Optional<? extends T> optional : optionals) {
            if (optional.isPresent()) {
                result.add(optional.get());
            }
        }
        return result;
    }

    public boolean isPresent() {
        return value != null;
    }

    public boolean isAbsent() {
        return value == null;
    }

    /**
     * @throws IllegalStateException if the instance is absent
     */
    public T get() {
        Preconditions.checkState(isPresent(), "Optional.get() cannot be called on an absent value");
        return value;
    }

    /**
     * The null check runs only in the absent branch, so a null default throws only when the
     * instance is absent.
     */
    public T or(T defaultValue) {
        return isPresent() ? value : Preconditions.checkNotNull(defaultValue);
    }

    public T orNull() {
        return value;
    }

    /**
     * This instance when present, otherwise the one the supplier gives.
     */
    public Optional<T> onAbsentReturn(Function0<Optional<T>> supplier) {
        return isPresent() ? this : supplier.call();
    }

    public Optional<T> doOnPresent(Consumer<? super T> consumer) {
        if (isPresent()) {
            consumer.accept(value);
        }
        return this;
    }

    public Optional<T> doOnAbsent(Action action) {
        if (isAbsent()) {
            action.run();
        }
        return this;
    }

    /**
     * The caller builds the throwable before this check, even when the value is present. The type
     * parameter lets a checked exception type pass through the signature.
     */
    public <E extends Throwable> T getOrThrow(E throwable) throws E {
        if (isAbsent()) {
            throw throwable;
        }
        return value;
    }

    /**
     * A null from the function becomes absent, never a present null. For example, Optional.of("a")
     * mapped by a function returning null gives absent.
     */
    public <R> Optional<R> map(Function1<? super T, R> function) {
        return isPresent() ? Optional.fromNullable(function.call(value)) : Optional.<R>absent();
    }

    public <R> Optional<R> flatMap(Function1<? super T, Optional<R>> function) {
        // Unlike map, the function must return an Optional itself, and a null return throws
        // NullPointerException.
        return isPresent() ? Preconditions.checkNotNull(function.call(value)) : Optional.<R>absent();
    }

    /**
     * Present only when the value is an instance of the given type.
     */
    public <R> Optional<R> toType(Class<R> type) {
        // isInstance(null) is false, so absent stays absent. For example,
        // Optional.of(5).toType(String.class) is absent.
        return type.isInstance(value) ? Optional.of(type.cast(value)) : Optional.<R>absent();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Optional)) {
            return false;
        }
        Object otherValue = ((Optional<?>) other).value;
        // Only the contained values are compared, so all absent instances are equal, and the hash
        // of 0 agrees with that.
        return value == null ? otherValue == null : value.equals(otherValue);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return isPresent() ? "Optional.of(" + value + ")" : "Optional.absent()";
    }
}
