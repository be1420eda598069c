/*
 * Checks that CalibratedTimeWithNTP tries its servers in order and adopts the first NTP answer,
 * and that with no servers it falls back to the device clock.
 */
package com.belletec.eventAnalyzer.implement;

import static org.junit.Assert.*;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class CalibratedTimeWithNTPTest {
    static final long HOUR = 3600000L;

    @Test
    public void takesTheFirstServerThatAnswers() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             DatagramSocket ntp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // One hour ahead, so a calibrated time is clearly different from the device clock.
            long serverTime = System.currentTimeMillis() + HOUR;
            Thread answer = new Thread(() -> {
                try {
                    byte[] buffer = new byte[48];
                    DatagramPacket request = new DatagramPacket(buffer, 48);
                    ntp.receive(request);
                    // NTP counts seconds from 1900, so the Unix seconds are shifted by the epoch
                    // gap and written big-endian into the transmit timestamp, bytes 40 to 43;
                    // milliseconds are dropped, up to 999 ms.
                    long seconds = serverTime / 1000 + 2208988800L;
                    for (int i = 0; i < 4; i++) buffer[40 + i] = (byte) (seconds >>> (24 - 8 * i));
                    ntp.send(new DatagramPacket(buffer, 48, request.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            answer.start();
            // The silent server never answers, so only moving on to the second one can succeed.
            CalibratedTimeWithNTP time = new CalibratedTimeWithNTP(new String[]{
                    "127.0.0.1:" + silent.getLocalPort(), "127.0.0.1:" + ntp.getLocalPort()});
            answer.join(10000);
            // Polls for up to 5 s; the 2000 ms tolerance covers the dropped milliseconds and
            // scheduling delays.
            for (int i = 0; i < 100 && time.get(SystemClock.elapsedRealtime()).getTime() < serverTime - 2000; i++) {
                Thread.sleep(50);
            }
            assertEquals(serverTime, time.get(SystemClock.elapsedRealtime()).getTime(), 2000);
        }
    }

    @Test
    public void usesTheDeviceClockWhenNoServerAnswers() {
        // With no servers the device clock is used at once.
        CalibratedTimeWithNTP time = new CalibratedTimeWithNTP(new String[0]);
        assertEquals(System.currentTimeMillis(), time.get(SystemClock.elapsedRealtime()).getTime(), 1000);
    }
}
