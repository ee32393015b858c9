// Stand-in for the ad network's client: no network is reached. The ads that the settings list
// are its answer, each handed to the observers as a WQAdEntity.
package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.entity.WQAdEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Observable;

public class WQCommunicator extends Observable {
    private final String settings;

    public WQCommunicator(String settings) {
        this.settings = settings;
    }

    public void requestAds() {
        Gson gson = new Gson();
        JsonObject json = gson.fromJson(settings, JsonObject.class);
        for (WQAdEntity ad : gson.fromJson(json.get("ads"), WQAdEntity[].class)) {
            setChanged();
            notifyObservers(ad);
        }
    }
}
