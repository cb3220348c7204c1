package com.velmevio.carrierremotecontrol;

import android.content.Context;
import android.hardware.ConsumerIrManager;

/**
 * LoadAC's sender on HTC phones below Android M: hands each pattern, as given, to the platform's
 * ConsumerIrManager, which start() takes from the context.
 */
public class ConsumerIrManagerCompat {

    private final Context context;
    private ConsumerIrManager manager;

    private ConsumerIrManagerCompat(Context context) {
        this.context = context;
    }

    public static ConsumerIrManagerCompat createInstance(Context context) {
        return new ConsumerIrManagerCompat(context);
    }

    public void start() {
        manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
    }

    public void transmit(int frequency, int[] pattern) {
        manager.transmit(frequency, pattern);
    }
}
