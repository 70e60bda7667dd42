/*
 * Sends one SNTP client request over UDP, with the local clock in the transmit field, and reads
 * the reply back into the same 48-byte buffer. The server's originate, receive and transmit
 * timestamps then give a clock offset, and ntpTime keeps the corrected time at the moment of the
 * reply. Until requestTime first succeeds, getNtpTime returns 0, and a failed call keeps the last
 * good value. Read32, ReadTimeStamp and WriteTimeStamp convert between Java milliseconds since
 * 1970 and NTP's 32.32 fixed-point seconds since 1900.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP client (RFC 4330): asks a time server over UDP and keeps the time it gave.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    //Segundos de 1900 a 1970.
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private long ntpTime;

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Makes receive throw after timeout ms instead of blocking; that exception lands in
            // the catch below and gives false. A timeout of 0 means wait forever.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // Leap indicator 0, version in bits 3-5 and mode in the low bits: 3 | (3 << 3) = 27
            // (0x1B).
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTime = System.currentTimeMillis();
            // The monotonic clock measures the round trip, so a wall-clock change during the wait
            // does not distort it.
            long requestTicks = SystemClock.elapsedRealtime();
            WriteTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(request);

            // The reply overwrites the request in the shared buffer; its originate field is the
            // server's copy of our transmit stamp.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            long originateTime = ReadTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = ReadTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = ReadTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

            // NTP offset ((T2-T1)+(T3-T4))/2, e.g. T1=1000, T2=1600, T3=1610, T4=1100 gives
            // (600+510)/2 = 555, so ntpTime = 1100+555 = 1655.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            return true;
        } catch (Exception e) {
            Utils.SaveExceptionLog("SntpClient", e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    //Hora do servidor em ms desde 1970, no momento da resposta.
    public long getNtpTime() {
        return ntpTime;
    }

    private long Read32(byte[] buffer, int offset) {
        // Only the top byte is cast to long before shifting by 24, so a high bit there cannot
        // sign-extend into a negative value; the lower terms stay below 2^24.
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private long ReadTimeStamp(byte[] buffer, int offset) {
        long seconds = Read32(buffer, offset);
        long fraction = Read32(buffer, offset + 4);
        // The fraction counts 2^-32 seconds, so fraction*1000 >> 32 is milliseconds: 0x80000000
        // gives 500.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) >> 32);
    }

    private void WriteTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        // Inverse of the read: 500 ms becomes 500 * 2^32 / 1000 = 0x80000000.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (fraction);
    }
}
