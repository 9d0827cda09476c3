/*
 * Pairs an amount with a TimeUnit so that intervals can be passed around unconverted and turned
 * into milliseconds only when needed.
 */
package com.nortadex.lib.pacifysdk.core.model;

import java.util.concurrent.TimeUnit;

public final class TimeInterval {

    private final long value;
    private final TimeUnit timeUnit;

    public static TimeInterval ofMilliseconds(long value) {
        return new TimeInterval(value, TimeUnit.MILLISECONDS);
    }

    public static TimeInterval ofSeconds(long value) {
        return new TimeInterval(value, TimeUnit.SECONDS);
    }

    public static TimeInterval ofMinutes(long value) {
        return new TimeInterval(value, TimeUnit.MINUTES);
    }

    public static TimeInterval zero() {
        return new TimeInterval(0, TimeUnit.MILLISECONDS);
    }

    public TimeInterval(long value, TimeUnit timeUnit) {
        this.value = value;
        this.timeUnit = timeUnit;
    }

    /**
     * Delegates to TimeUnit, for example ofMinutes(2) gives 120000; results that would overflow
     * saturate at Long.MAX_VALUE or Long.MIN_VALUE.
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
