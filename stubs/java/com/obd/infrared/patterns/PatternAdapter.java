/*
 * Stand-in for com.obd.infrared.patterns.PatternAdapter (IR library, not served): turns a
 * PatternConverter into what the chosen transmitter sends.
 */
package com.obd.infrared.patterns;

import com.obd.infrared.log.LogToConsole;
import com.obd.infrared.transmit.TransmitInfo;
import com.obd.infrared.transmit.TransmitterType;

public class PatternAdapter {

    private final LogToConsole log;
    private final TransmitterType transmitterType;

    public PatternAdapter(LogToConsole log, TransmitterType transmitterType) {
        this.log = log;
        this.transmitterType = transmitterType;
    }

    /**
     * The Actual transmitter (ConsumerIrManager) takes intervals in microseconds, so an Intervals
     * pattern goes out as it is.
     */
    public TransmitInfo createTransmitInfo(PatternConverter patternConverter) {
        log.log("Pattern of " + patternConverter.pattern.length + " " + patternConverter.type
                + " for " + transmitterType);
        return new TransmitInfo(patternConverter.frequency, patternConverter.pattern);
    }
}
