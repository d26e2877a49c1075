/*
 * Stand-in for the phone's IR emitter, a device (host side, used by the tests and the start):
 * Robolectric has no consumer IR service at SDK 35, so this one is registered in its place. The
 * app's ConsumerIrManager reaches it, and it records every carrier frequency and pattern sent.
 */
package stubs;

import android.content.Context;
import android.hardware.IConsumerIrService;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConsumerIrStandIn extends IConsumerIrService.Stub {

    /** What went out, in order: {frequency, interval, interval, ...}. */
    public final List<int[]> sent = Collections.synchronizedList(new ArrayList<>());

    /** Registers a new emitter; call it before the activity starts. */
    public static ConsumerIrStandIn install() {
        ConsumerIrStandIn emitter = new ConsumerIrStandIn();
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
        return emitter;
    }

    @Override
    public boolean hasIrEmitter() {
        return true;
    }

    @Override
    public void transmit(String packageName, int carrierFrequency, int[] pattern) {
        int[] shot = new int[pattern.length + 1];
        shot[0] = carrierFrequency;
        System.arraycopy(pattern, 0, shot, 1, pattern.length);
        sent.add(shot);
    }

    @Override
    public int[] getCarrierFrequencies() {
        return new int[]{30000, 60000};
    }
}
