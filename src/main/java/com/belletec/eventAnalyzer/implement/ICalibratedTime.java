package com.belletec.eventAnalyzer.implement;

import java.util.Date;

/**
 * 校准时间
 */
public interface ICalibratedTime {
    /**
     * @param elapsedRealtime a reading of SystemClock.elapsedRealtime()
     * @return the calibrated wall-clock time at that reading
     */
    Date get(long elapsedRealtime);
}
