/*
 * Stand-in for com.obd.infrared.transmit.TransmitInfo (IR library, not served): what one transmit
 * sends, a carrier frequency in hertz and on/off intervals in microseconds.
 */
package com.obd.infrared.transmit;

public class TransmitInfo {

    public final int frequency;
    public final int[] pattern;

    public TransmitInfo(int frequency, int[] pattern) {
        this.frequency = frequency;
        this.pattern = pattern;
    }
}
