// Stand-in for the ad network's answer for one ad, as the settings file lists it.
package com.bravator.sdk.protocol.entity;

import java.util.ArrayList;
import java.util.List;

public class WQAdEntity {
    boolean valid;
    String property = "";
    List<String> images = new ArrayList<>();

    public boolean isValidAd() {
        return valid;
    }

    public String getAdProperty() {
        return property;
    }

    public List<String> getAdImageList() {
        return images;
    }
}
