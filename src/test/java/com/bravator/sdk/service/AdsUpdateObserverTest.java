/*
 * Checks how ads reach the app: AdsService, given settings listing three ads, sends each through
 * AdsUpdateObserver, so only the valid offline ad lands in the static offline cache and the banner
 * stays empty. A later valid online ad handed straight to a new observer shows as banner text,
 * while the cache keeps its one entry.
 */
package com.bravator.sdk.service;

import static org.junit.Assert.assertEquals;

import com.bravator.sdk.protocol.WQCommunicator;
import com.bravator.sdk.protocol.entity.WQAdEntity;
import com.bravator.sdk.widget.ADView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsUpdateObserverTest {

    /**
     * The property is itself a JSON string, so Gson quotes and escapes it inside the outer object;
     * a null id gives an empty property, as in ad(true, null, "N").
     */
    private static String ad(boolean valid, String id, String offline) {
        String property = id == null ? "" : "{\"adID\":\"" + id + "\",\"type\":\"banner\","
                + "\"action\":{\"actionType\":\"url\"},\"isOffline\":\"" + offline + "\"}";
        return "{\"valid\":" + valid + ",\"property\":" + new Gson().toJson(property) + "}";
    }

    @Test
    public void adsAreRoutedToBannerOrOfflineCacheAndBadOnesDropped() {
        // The cache is static and outlives each test, so it is cleared first for the count of one
        // to hold.
        AdsService.cacheOffline = null;
        ADView banner = new ADView(RuntimeEnvironment.getApplication());
        AdsService service = new AdsService("{\"ads\":[" + ad(true, "7", "Y") + "," + ad(false, "8", "N")
                + "," + ad(true, null, "N") + "]}", banner);
        assertEquals(1, AdsService.cacheOffline.ads.size());
        assertEquals("7", AdsService.cacheOffline.ads.get(0).getAdID());
        assertEquals(true, service.offlineChange);
        assertEquals("", banner.getText().toString());

        AdsUpdateObserver observer = new AdsUpdateObserver(service);
        observer.update(new WQCommunicator("{}"), new Gson().fromJson(ad(true, "9", "N"), WQAdEntity.class));
        assertEquals("Ad 9 (banner)", banner.getText().toString());
        assertEquals(1, AdsService.cacheOffline.ads.size());
    }
}
