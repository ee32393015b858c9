/*
 * Decodes drawable resources by id once and keeps them in a static map, decoding again if the
 * cached bitmap was recycled. setContext must run first, because decoding reads resources through
 * the stored context.
 */
package com.garvora.qqb.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * 缓存部分bitmap
 */
public final class BitmapCache {

	private static HashMap bitmapCache = new HashMap();
	private static Context context;

	public static Bitmap getBitmap(int id) {
        synchronized (BitmapCache.class) {
            Bitmap b = (Bitmap) bitmapCache.get(id);
            if (null == b || b.isRecycled()) {
                b = BitmapFactory.decodeResource(context.getResources(), id);
                bitmapCache.put(id, b);
            }
            return b;
        }
	}

	public static void setContext(Context c) {
		context = c;
	}
}
