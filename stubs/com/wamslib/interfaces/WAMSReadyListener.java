package com.wamslib.interfaces;

/** Stand-in for the WAMS ad SDK: told when the SDK and the start ad are ready. */
public interface WAMSReadyListener {

    void onWAMSReady(boolean success);

    void onAppStartReady(boolean success);
}
