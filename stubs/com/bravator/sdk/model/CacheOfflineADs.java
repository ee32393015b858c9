// Stand-in for the ad service's cache of offline ads: it keeps the ads added to it.
package com.bravator.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class CacheOfflineADs {
    public final List<AdvertisementProperties> ads = new ArrayList<>();

    public void addOfflineAD(AdvertisementProperties ad) {
        ads.add(ad);
    }
}
