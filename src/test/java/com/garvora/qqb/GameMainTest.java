/*
 * Drives the title screen of a launched app under Robolectric: after start-up the frame holds the
 * game view with the ad banner above it, the levels are loaded, and touches or the menu lead to
 * the next screen, to a link, or to closing. Each test starts the app afresh through
 * AppTestSupport, which supplies the package signature and waits for loading to finish.
 */
package com.garvora.qqb;

import static com.garvora.qqb.AppTestSupport.frame;
import static com.garvora.qqb.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravator.sdk.widget.ADView;
import com.garvora.qqb.main.act.Rank;
import com.media.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameMainTest {

    @Test
    public void startOpensTitleScreenWithBannerAndReadsSoundSetting() throws Exception {
        GameMain main = AppTestSupport.startApp();
        ViewGroup frame = frame(main);
        assertTrue(frame.getChildAt(0) instanceof GameView);
        assertTrue(frame.getChildAt(1) instanceof ADView);
        assertTrue(SoundManager.getInstance().isMusicEnabled());
        assertEquals(main, GameMain.mainActivity);
    }

    @Test
    public void leavingTheTitleScreenEndsItsAnimationThread() throws Exception {
        ActivityController<GameMain> main = AppTestSupport.launch();
        View view = frame(main.get()).getChildAt(0);
        // Taking the activity down to destroy must stop the view's drawing thread; joinedThread
        // waits up to two seconds for it to end.
        main.pause().stop().destroy();
        assertFalse(AppTestSupport.joinedThread(view).isAlive());
    }

    @Test
    public void levelsAreDecryptedAndParsed() throws Exception {
        AppTestSupport.startApp();
        assertEquals(5, GameMain.levels.length);
        for (int i = 0; i < 5; i++) {
            assertTrue(GameMain.levels[i].shapes.size() >= 2);
        }
    }

    @Test
    public void startButtonReleaseRunsSignatureCheckWhichEndsTheApp() throws Exception {
        GameMain main = AppTestSupport.startApp();
        GameView view = (GameView) frame(main).getChildAt(0);
        // The start button sits at 68% of the 470-pixel height, so y is 319.6, and x 160 is
        // halfway across.
        float x = 160, y = 470 * 0.68f;
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, x, y));
        touch(view, MotionEvent.ACTION_UP, x, y);
        assertTrue(main.isFinishing());
        // Under Robolectric the process is not killed, so the press goes on to Rank.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Rank.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void releaseAwayFromStartButtonOpensNothing() throws Exception {
        GameMain main = AppTestSupport.startApp();
        GameView view = (GameView) frame(main).getChildAt(0);
        touch(view, MotionEvent.ACTION_DOWN, 160, 470 * 0.68f);
        // Releasing at y 200, off the button pressed at 319.6, drops the press, so nothing starts
        // and the activity stays open.
        touch(view, MotionEvent.ACTION_UP, 160, 200);
        assertFalse(main.isFinishing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void linkButtonOpensMoreLink() throws Exception {
        GameMain main = AppTestSupport.startApp();
        // A press alone at (38, 438), near the bottom-left corner, opens the link; no release is
        // needed.
        touch(frame(main).getChildAt(0), MotionEvent.ACTION_DOWN, 38, 438);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(main.getString(R.string.more), intent.getDataString());
    }

    @Test
    public void menuExitEndsTheApp() throws Exception {
        GameMain main = AppTestSupport.startApp();
        // The options menu is opened through the window so the activity builds its items, among
        // them Exit with id 2.
        main.getWindow().openPanel(android.view.Window.FEATURE_OPTIONS_PANEL,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
        assertEquals("Exit", shadowOf(main).getOptionsMenu().findItem(2).getTitle().toString());
        shadowOf(main).clickMenuItem(2);
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlineAdFromSettingsReachesBanner() throws Exception {
        GameMain main = AppTestSupport.startApp();
        // The banner text comes from the ad listed in the app's settings, routed through the ad
        // service at start-up.
        assertEquals("Ad 1001 (banner)", ((TextView) frame(main).getChildAt(1)).getText().toString());
    }
}
