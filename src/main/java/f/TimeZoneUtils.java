/*
 * Gives the local offset in hours, daylight time included: 19800000 ms is 5.5.
 */
package f;

import java.util.TimeZone;

/**
 * 时区偏移（小时）
 */
public class TimeZoneUtils {
    public static double getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
