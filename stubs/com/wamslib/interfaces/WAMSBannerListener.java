package com.wamslib.interfaces;

/** Stand-in for the WAMS ad SDK: told when a banner can be placed. */
public interface WAMSBannerListener {

    void onWAMSBannerReady(String placeId);
}
