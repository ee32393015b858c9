// Stand-in for the ad service's property parser: Gson turns an ad's JSON property into an object.
package com.bravator.sdk.factory;

import com.google.gson.Gson;

public class Pojo {
    public Object getPojo(String property, Class<?> type) {
        return new Gson().fromJson(property, type);
    }
}
