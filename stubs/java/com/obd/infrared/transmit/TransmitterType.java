/*
 * Stand-in for com.obd.infrared.transmit.TransmitterType (IR library, not served).
 */
package com.obd.infrared.transmit;

public enum TransmitterType {
    /** Android's own ConsumerIrManager. */
    Actual
}
