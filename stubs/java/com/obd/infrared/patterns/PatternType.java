/*
 * Stand-in for com.obd.infrared.patterns.PatternType (IR library, not served).
 */
package com.obd.infrared.patterns;

public enum PatternType {
    /** On/off durations in microseconds, as ConsumerIrManager takes them. */
    Intervals
}
