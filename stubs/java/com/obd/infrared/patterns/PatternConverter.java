/*
 * Stand-in for com.obd.infrared.patterns.PatternConverter (IR library, not served): one IR
 * pattern, its carrier frequency and its numbers in the given PatternType.
 */
package com.obd.infrared.patterns;

public class PatternConverter {

    final PatternType type;
    final int frequency;
    final int[] pattern;

    public PatternConverter(PatternType type, int frequency, int... pattern) {
        this.type = type;
        this.frequency = frequency;
        this.pattern = pattern;
    }
}
