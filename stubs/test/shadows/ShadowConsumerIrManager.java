// Stand-in for the phone's IR emitter, which Robolectric lacks: records what is transmitted and
// answers whether there is an emitter (there is, unless a test says not).
package shadows;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {

    public static boolean hasEmitter = true;
    public static final List<Integer> frequencies = new ArrayList<>();
    public static final List<int[]> patterns = new ArrayList<>();

    public static void clear() {
        hasEmitter = true;
        frequencies.clear();
        patterns.clear();
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return hasEmitter;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        frequencies.add(carrierFrequency);
        patterns.add(pattern.clone());
    }
}
