// Stand-in for the ad service: it asks the stand-in communicator for the ads that the settings
// list and routes them through the project's AdsUpdateObserver. Nothing is sent anywhere.
package com.bravator.sdk.service;

import android.util.Log;

import com.bravator.sdk.factory.Pojo;
import com.bravator.sdk.factory.PojoFactory;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.protocol.WQCommunicator;
import com.bravator.sdk.widget.ADView;

public class AdsService {
    static CacheOfflineADs cacheOffline;
    Pojo pojo;
    final PojoFactory factory = new PojoFactory();
    final ADView adCallback;
    boolean offlineChange;

    public AdsService(String settings, ADView adCallback) {
        this.adCallback = adCallback;
        WQCommunicator communicator = new WQCommunicator(settings);
        communicator.addObserver(new AdsUpdateObserver(this));
        communicator.requestAds();
    }

    final void showTimes(String msg) {
        Log.d("AdsService", msg + System.currentTimeMillis());
    }

    final void showMsg(String msg) {
        Log.d("AdsService", msg);
    }

    final void checkOutofOfflineAds() {
        showMsg("offline ads cached: " + cacheOffline.ads.size());
    }
}
