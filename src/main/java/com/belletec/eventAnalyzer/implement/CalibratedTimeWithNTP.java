/*
 * Gives wall-clock time that does not follow the device clock. The constructor starts a daemon
 * thread that asks each server in turn for NTP time and stops at the first answer, saving the
 * server time together with the elapsedRealtime reading at which the answer arrived. get then adds
 * the time elapsed since that reading, so later changes to the device clock do not move the
 * result. Until a server answers, and for good if none does, get uses the device clock instead.
 */
package com.belletec.eventAnalyzer.implement;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

import f.Logger;

/**
 * 通过 NTP 校准时间：依次询问给定的服务器（"host" 或 "host:port"），第一个回答的为准；
 * 都不回答时使用设备时钟
 */
public class CalibratedTimeWithNTP implements ICalibratedTime {
    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MS = 3000;
    /** Seconds from 1900, NTP's epoch, to 1970. */
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;

    /**
     * request writes calibrated last, after ntpTime and ntpElapsed, so a reader that sees true
     * also sees both values.
     */
    private volatile boolean calibrated = false;
    private volatile long ntpTime;
    private volatile long ntpElapsed;

    public CalibratedTimeWithNTP(final String[] servers) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String server : servers) {
                    if (request(server)) {
                        return;
                    }
                }
                Logger.w("NTP: no server answered, the device clock is used");
            }
        }, "FunnyDB-NTP");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public Date get(long elapsedRealtime) {
        if (calibrated) {
            // For example, calibrated at elapsed 10000, get(15000) returns ntpTime plus 5000.
            return new Date(ntpTime + (elapsedRealtime - ntpElapsed));
        }
        // Moves the current device time back by how long ago the reading was taken: a reading from
        // 2000 ms ago gives now minus 2000.
        return new Date(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsedRealtime));
    }

    private boolean request(String server) {
        String host = server;
        int port = NTP_PORT;
        // The last colon splits off the port, so "host:1234" gives host and port 1234; with no
        // colon, or a colon first, port 123 is used.
        int colon = server.lastIndexOf(':');
        if (colon > 0) {
            host = server.substring(0, colon);
            port = Integer.parseInt(server.substring(colon + 1));
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            // Each server gets at most 3000 ms to answer; a timeout throws and is caught below, so
            // the next server is tried.
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // version 3, client mode
            long sentElapsed = SystemClock.elapsedRealtime();
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));
            // The answer is read into the same 48-byte buffer that carried the request.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long receivedElapsed = SystemClock.elapsedRealtime();
            // The server's transmit time stamp: seconds and fraction since 1900.
            long seconds = readUnsigned(buffer, 40);
            long fraction = readUnsigned(buffer, 44);
            // The fraction counts units of 1/2^32 second, so a fraction of 0x80000000 adds 500 ms.
            long serverTime = (seconds - NTP_TO_UNIX_SECONDS) * 1000 + fraction * 1000 / 0x100000000L;
            // Half the round trip is added as the estimated one-way delay: a 100 ms round trip
            // adds 50 ms, which makes the value the time at receivedElapsed.
            ntpTime = serverTime + (receivedElapsed - sentElapsed) / 2;
            ntpElapsed = receivedElapsed;
            calibrated = true;
            Logger.d("NTP: calibrated by " + server);
            return true;
        } catch (Exception e) {
            Logger.d("NTP: " + server + " failed: " + e);
            return false;
        }
    }

    private static long readUnsigned(byte[] buffer, int offset) {
        // Reads four bytes as a big-endian unsigned number; the 0xFFL masks keep each byte
        // positive, and the long holds values above 2^31.
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }
}
