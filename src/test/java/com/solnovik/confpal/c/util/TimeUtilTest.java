/*
 * Checks TimeUtil's formatting of HHMM integers as HH:mm:ss and its conversion of a wall-clock
 * time into a GMT-labelled string while the device zone is set to another region.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void canonicalTimesKeepTheMidnightHourAndGmtLabelsAGmtTime() {
        // 30 must keep a zero hour, giving 00:30:00.
        assertEquals("00:30:00", TimeUtil.getCanonicalForTime(30));
        assertEquals("13:30:00", TimeUtil.getCanonicalForTime(1330));

        TimeZone device = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            // With the device zone set to Europe/Berlin, 09:00 still comes out as 14:00 GMT, five
            // hours later, so the result does not follow the device zone.
            assertEquals("2026-01-15 14:00:00 GMT", TimeUtil.getDateFromESTString("2026-01-15 09:00:00"));
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
