// Stand-in for the ad service's factory of property parsers.
package com.bravator.sdk.factory;

public class PojoFactory {
    public Pojo CreateAdvertisementProperties() {
        return new Pojo();
    }
}
