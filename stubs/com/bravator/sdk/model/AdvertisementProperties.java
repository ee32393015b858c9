// Stand-in for the ad service's description of one ad, filled by Gson from its property.
package com.bravator.sdk.model;

import java.util.List;

public class AdvertisementProperties {
    String adID;
    String type;
    Action action = new Action();
    String isOffline = "N";
    List<String> imageList;

    public static class Action {
        String actionType;

        public String getActionType() {
            return actionType;
        }
    }

    public String getAdID() {
        return adID;
    }

    public String getType() {
        return type;
    }

    public Action getAction() {
        return action;
    }

    public String getIsOffline() {
        return isOffline;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }
}
