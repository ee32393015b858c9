/*
 * Receives the ad results published by a WQCommunicator and routes each usable ad. A valid entity
 * with a non-empty property string is turned into AdvertisementProperties through the service's
 * pojo helper, and the entity's image list is attached. Offline ads go into the static cache
 * shared through AdsService. All other ads are passed straight to the service's callback.
 */
package com.bravator.sdk.service;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.protocol.WQCommunicator;
import com.bravator.sdk.protocol.entity.WQAdEntity;

import java.util.Observable;
import java.util.Observer;

final class AdsUpdateObserver implements Observer {
    final AdsService service;

    AdsUpdateObserver(AdsService service) {
        this.service = service;
    }

    @Override
    public final void update(final Observable observable, final Object arg) {
        service.showTimes("got the ads ");

        // Notifications from any other Observable are ignored, so the cast of arg to WQAdEntity
        // only happens for communicator updates.
        if (observable instanceof WQCommunicator) {
            WQAdEntity ads = (WQAdEntity)arg;

            // Invalid ads and ads with an empty property string produce nothing, not even a log
            // line.
            if (ads.isValidAd() && ads.getAdProperty().length() > 0) {
                service.pojo = service.factory
                    .CreateAdvertisementProperties();

                AdvertisementProperties property = (AdvertisementProperties)service.pojo
                    .getPojo(ads.getAdProperty(),
                        AdvertisementProperties.class);

                property.setImageList(ads.getAdImageList());
                service.showMsg("AdID:" + property.getAdID() + " Type:"
                    + property.getType() + "  ActionType:"
                    + property.getAction().getActionType() + "  offline:"
                    + property.getIsOffline() + "  ImageList count:"
                    + ads.getAdImageList().size());

                // Only the exact string "Y" marks an offline ad; every other value takes the
                // callback path.
                if (property.getIsOffline().equals("Y")) {
                    // The shared cache is created on the first offline ad, so it stays null until
                    // one arrives.
                    if (AdsService.cacheOffline == null) {
                        AdsService.cacheOffline = new CacheOfflineADs();
                    }

                    AdsService.cacheOffline.addOfflineAD(property);

                    service.checkOutofOfflineAds();

                    service.offlineChange = true;

                } else {
                    // Without a registered callback, a non-offline ad is logged and then dropped.
                    if (service.adCallback != null) {
                        service.adCallback.ADLoaded(property);
                    }
                }
            }
        }
    }
}
