// Stand-in for LG's IR SDK, which no registry serves: only the members LoadAC calls, sending
// through the platform's ConsumerIrManager.
package com.lge.hardware.IRBlaster;

import android.content.Context;
import android.hardware.ConsumerIrManager;

public class IRBlaster {

    private final ConsumerIrManager manager;

    private IRBlaster(ConsumerIrManager manager) {
        this.manager = manager;
    }

    private static ConsumerIrManager emitter(Context context) {
        return (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
    }

    public static boolean isSdkSupported(Context context) {
        ConsumerIrManager manager = emitter(context);
        return manager != null && manager.hasIrEmitter();
    }

    public static IRBlaster getIRBlaster(Context context, IRBlasterCallback callback) {
        IRBlaster blaster = new IRBlaster(emitter(context));
        callback.IRBlasterReady();
        return blaster;
    }

    public void sendIRPattern(int frequency, int[] pattern) {
        manager.transmit(frequency, pattern);
    }
}
