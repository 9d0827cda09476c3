/*
 * Factories fix the unit so callers pass only a count, and toMillis converts on demand. The value
 * and unit are kept as given, so ofMinutes(2) reports 2 and MINUTES, not 120000.
 */
package com.nortadex.pacify.framework.core.model;

import java.util.concurrent.TimeUnit;

/**
 * Represents time interval by a specified value and time unit.
 */
public final class TimeInterval {
    public static TimeInterval ofMilliseconds(final long milliseconds) {
        return new TimeInterval(milliseconds, TimeUnit.MILLISECONDS);
    }

    public static TimeInterval ofSeconds(final long seconds) {
        return new TimeInterval(seconds, TimeUnit.SECONDS);
    }

    public static TimeInterval ofMinutes(final long minutes) {
        return new TimeInterval(minutes, TimeUnit.MINUTES);
    }

    public static TimeInterval zero() {
        return new TimeInterval(0, TimeUnit.MILLISECONDS);
    }


    private final long value;

    private final TimeUnit timeUnit;

    /**
     * No range or null check is made: a negative value is kept, and a null unit only fails when
     * toMillis runs.
     */
    public TimeInterval(final long value, final TimeUnit timeUnit) {
        this.value = value;
        this.timeUnit = timeUnit;
    }

    /**
     * TimeUnit.toMillis saturates rather than wraps on overflow, so a huge minute count returns
     * Long.MAX_VALUE; ofMinutes(2) gives 120,000.
     */
    public long toMillis() {
        return timeUnit.toMillis(value);
    }

    public long getValue() {
        return value;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}
