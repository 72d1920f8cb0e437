/*
 * Converts milliseconds with integer division, truncating, so 119999 ms gives 1 minute.
 */
package com.norvitor.desolateplugin.util;

public class TimeUtil {
    public static long toSeconds(long timeMillis) {
        return timeMillis / 1000;
    }

    public static long toMinutes(long timeMillis) {
        return timeMillis / 1000 / 60;
    }

    public static long toHours(long timeMillis) {
        return timeMillis / 1000 / 60 / 60;
    }

}
