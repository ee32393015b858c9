package com.garvora.qqb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the app as the launcher does, doing the device's part: the installed package's signature. */
public final class AppTestSupport {

    public static GameMain startApp() throws Exception {
        return launch().get();
    }

    public static ActivityController<GameMain> launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        byte[] cert = Files.readAllBytes(Paths.get("src/main/signing/certificate.der"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).signatures = new Signature[] { new Signature(cert) };
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<GameMain> main = Robolectric.buildActivity(GameMain.class, launch).setup();
        for (int i = 0; i < 400 && !main.get().dataLoaded; i++) {
            Thread.sleep(50);
        }
        return main;
    }

    /** The view's own background thread, once it has ended or after two seconds. */
    public static Thread joinedThread(View view) throws Exception {
        Field field = view.getClass().getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(view);
        thread.join(2000);
        return thread;
    }

    /** The screen's own frame: its full-screen view first, the ad banner above it. */
    public static ViewGroup frame(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static boolean touch(View view, int action, float x, float y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
