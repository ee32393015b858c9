/*
 * Process-wide holder of an Android context and its display metrics, created lazily by
 * getInstance. init must be called before any other method, since preferences, density and screen
 * size all read the fields it sets.
 */
package com.garvora.qqb.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * 一个显示帮助类
 */
public final class DisplayHelper {

    private Context context;

    private DisplayMetrics metrics;

    private static DisplayHelper instance = null;

    public static DisplayHelper getInstance() {
        if (instance == null) {
            instance = new DisplayHelper();
        }
        return instance;
    }

    // 取得Preferences
    public final SharedPreferences getPreferences(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public final void init(Context context) {
        this.context = context;
        this.metrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Also prints the metrics object to standard output. Piece's static initializer multiplies
     * this value by its base edge length.
     */
    public final float getScaledDensity() {
        System.out.println(this.metrics);
        return this.metrics.scaledDensity;
    }

    /**
     * 设备高度
     */
    public final int getHeight() {
        return metrics.heightPixels;
    }

    /**
     * 设备宽度
     */
    public final int getWidth() {
        return metrics.widthPixels;
    }
}
