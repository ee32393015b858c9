// Stand-in for the ad service's banner view: no ad network is reached. It shows the id and type of
// the ad that the stand-in service hands to it.
package com.bravator.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.service.AdsService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class ADView extends TextView {

    public ADView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF37474F);
    }

    /** Reads the ad settings (res/raw/wqappsetting) and asks the service for ads. */
    public void Init(InputStream settings) {
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(settings, StandardCharsets.UTF_8)) {
            char[] buffer = new char[1024];
            for (int count; (count = reader.read(buffer)) != -1;) {
                text.append(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new AdsService(text.toString(), this);
    }

    /** Called by the service for each online ad. */
    public void ADLoaded(AdvertisementProperties ad) {
        setText("Ad " + ad.getAdID() + " (" + ad.getType() + ")");
    }
}
