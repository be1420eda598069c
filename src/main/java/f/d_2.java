package f;

import java.util.TimeZone;

/**
 * 时区偏移（小时）
 */
public class d_2 {
    public static double a() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
