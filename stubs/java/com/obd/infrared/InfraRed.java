/*
 * Stand-in for the IR library com.obd.infrared, which no registry serves: only the members the
 * app calls. The "Actual" transmitter is Android's ConsumerIrManager; each TransmitInfo goes out
 * through it as a carrier frequency and a pattern of on/off intervals in microseconds.
 */
package com.obd.infrared;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.obd.infrared.log.LogToConsole;
import com.obd.infrared.transmit.TransmitInfo;
import com.obd.infrared.transmit.TransmitterType;

public class InfraRed {

    private final Context context;
    private final LogToConsole log;
    private ConsumerIrManager irManager;
    private boolean started;

    public InfraRed(Context context, LogToConsole log) {
        this.context = context;
        this.log = log;
    }

    public void createTransmitter(TransmitterType transmitterType) {
        if (transmitterType == TransmitterType.Actual) {
            irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        }
        log.log("Transmitter " + transmitterType + (irManager == null ? " not available" : " created"));
    }

    public void start() {
        started = irManager != null && irManager.hasIrEmitter();
        log.log(started ? "Transmitter started" : "No IR emitter");
    }

    public void stop() {
        started = false;
    }

    /**
     * Sends one pattern, or nothing while the transmitter is stopped or missing.
     */
    public void transmit(TransmitInfo transmitInfo) {
        if (!started) {
            log.log("Transmitter not started: pattern dropped");
            return;
        }
        irManager.transmit(transmitInfo.frequency, transmitInfo.pattern);
        log.log("Transmitted " + transmitInfo.pattern.length + " intervals at " + transmitInfo.frequency + " Hz");
    }
}
