package com.nortadex.lib.pacifysdk.core.model;

import java.security.InvalidParameterException;

/**
 * Defines a numeric range with an upper and lower bounds for the type int.
 */
public final class IntRange {

    /**
     * The lower bound of this range.
     */
    private int lowerBound;
    /**
     * The upper bound of this range.
     */
    private int upperBound;

    /**
     * Factory function to construct an open range.
     *
     * @param lowerBound The lower bound of such range.
     * @param upperBound The upper bound of such range.
     * @return The new created open range.
     */
    public static IntRange open(int lowerBound, int upperBound) {
        // Strict check, because both ends are exclusive. Since lower < upper, lower + 1 and upper
        // - 1 cannot overflow. open(3, 4) passes but stores [4, 3], which contains no value.
        if (lowerBound >= upperBound) {
            throw new InvalidParameterException("Lower bound must be strictly" +
                    " less than upper bound for open range.");
        } else {
            // Every factory stores inclusive bounds. Here open(1, 5) is stored as [2, 4].
            return new IntRange(lowerBound + 1, upperBound - 1);
        }
    }

    /**
     * Factory function to construct an closed range.
     *
     * @param lowerBound The lower bound of such range.
     * @param upperBound The upper bound of such range.
     * @return The new created closed range.
     */
    public static IntRange closed(int lowerBound, int upperBound) {
        checkInputBounds(lowerBound, upperBound);
        return new IntRange(lowerBound, upperBound);
    }

    /**
     * Factory function to construct a range which is open on the left and
     * closed on the right.
     *
     * @param lowerBound The lower bound of such range.
     * @param upperBound The upper bound of such range.
     * @return The new created open-closed range.
     */
    public static IntRange openClosed(int lowerBound, int upperBound) {
        checkInputBounds(lowerBound, upperBound);
        // openClosed(2, 5) is stored as [3, 5]. openClosed(2, 2) passes the check and stores [3,
        // 2], an empty range.
        return new IntRange(lowerBound + 1, upperBound);
    }

    /**
     * Factory function to construct a range which is closed on the left and
     * open on the right.
     *
     * @param lowerBound The lower bound of such range.
     * @param upperBound The upper bound of such range.
     * @return The new created closed-open range.
     */
    public static IntRange closedOpen(int lowerBound, int upperBound) {
        checkInputBounds(lowerBound, upperBound);
        // closedOpen(2, 5) is stored as [2, 4]. closedOpen(2, 2) stores [2, 1], an empty range.
        return new IntRange(lowerBound, upperBound - 1);
    }

    /**
     * Returns a range which contains values greater than a given value.
     *
     * @param lowerBound The lower bound which all values should be greater than.
     * @return The new created range.
     */
    public static IntRange greaterThan(int lowerBound) {
        return new IntRange(lowerBound + 1, Integer.MAX_VALUE);
    }

    /**
     * Returns a range which contains values greater than or equal to a given
     * lower bound.
     *
     * @param lowerBound The lower bound of this range.
     * @return The created range.
     */
    public static IntRange atLeast(int lowerBound) {
        return new IntRange(lowerBound, Integer.MAX_VALUE);
    }

    /**
     * Creates a range which contains values less than a give value.
     *
     * @param upperBound This range's upper bound.
     * @return The new created range.
     */
    public static IntRange lessThan(int upperBound) {
        // lessThan(5) is stored as [Integer.MIN_VALUE, 4].
        return new IntRange(Integer.MIN_VALUE, upperBound - 1);
    }

    /**
     * Returns an range which contains values less than or equal to a given
     * upper bound.
     *
     * @param upperBound The created range's upper bound.
     * @return The newly created range.
     */
    public static IntRange atMost(int upperBound) {
        return new IntRange(Integer.MIN_VALUE, upperBound);
    }

    /**
     * Creates a range which contains all possible int values.
     *
     * @return The new created range.
     */
    public static IntRange all() {
        return new IntRange(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Helper constructor to set bounds.
     *
     * @param lowerBound The lower bound.
     * @param upperBound The upper bound.
     */
    private IntRange(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Check input bounds for all functions which accept them as parameters.
     *
     * @param lowerBound The lower bound.
     * @param upperBound The upper bound.
     */
    private static void checkInputBounds(int lowerBound, int upperBound) {
        // Equal bounds are allowed, so closed(7, 7) holds only 7.
        if (lowerBound > upperBound) {
            throw new InvalidParameterException("Lower bound must be not" +
                    " greater than upper bound.");
        }
    }

    /**
     * Check whether the value is inside this range. A value lies within such
     * range if it lies between and including its upper and lower bounds.
     *
     * @param value The value to be checked.
     * @return Whether the value is between its bounds.
     */
    @Deprecated
    public boolean contains(int value) {
        // Both ends are inclusive because the factories have already shifted any exclusive bound
        // by one.
        return lowerBound <= value && value <= upperBound;
    }

}
