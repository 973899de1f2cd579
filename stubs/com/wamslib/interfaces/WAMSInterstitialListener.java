package com.wamslib.interfaces;

import com.wamslib.manager.ProviderManager;

/** Stand-in for the WAMS ad SDK: follows the start ad and every interstitial shown. */
public interface WAMSInterstitialListener {

    void onInterstitialShow(String id);

    void onInterstitialClose(String id);

    void onRewardForVideo(String id);

    void onAppStartLoaded(int type, ProviderManager providerManager);

    void onAppStartAllFailed();
}
