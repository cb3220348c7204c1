// Stand-in for LG's IR SDK, which no registry serves: only the callback members LoadAC implements.
package com.lge.hardware.IRBlaster;

public interface IRBlasterCallback {

    void learnIRCompleted(int etime);

    void newDeviceId(int deviceid);

    void IRBlasterReady();
}
