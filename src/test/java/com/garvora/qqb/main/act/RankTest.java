/*
 * Exercises the group screen and the grid that follows it. The group view gets timed horizontal
 * touches at mid-height and nine redraws after each swipe; swipes step through the five level
 * groups and wrap around, and a press and release on the card opens Rank2. The grid lists every
 * shape of the chosen group, and clicking one opens Game for a result and makes that item current.
 */
package com.garvora.qqb.main.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bravator.sdk.widget.ADView;
import com.garvora.qqb.AppTestSupport;
import com.garvora.qqb.GameMain;
import com.garvora.qqb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankTest {

    private static void touch(RankView view, int action, long time, float x) {
        // Each event carries its own time, 20 ms apart within a swipe, with y fixed at 235, half
        // the 470 height.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 235, 0));
    }

    private static void fling(RankView view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, 0, from);
        touch(view, MotionEvent.ACTION_MOVE, 20, (from + to) / 2);
        touch(view, MotionEvent.ACTION_UP, 40, to);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 9; frame++) {
            view.draw(canvas);
        }
    }

    @Test
    public void flingsSwitchGroupsWrappingAndReleaseOnCardOpensGrid() throws Exception {
        AppTestSupport.startApp();
        Rank rank = Robolectric.buildActivity(Rank.class).setup().get();
        ViewGroup frame = AppTestSupport.frame(rank);
        RankView view = (RankView) frame.getChildAt(0);
        assertTrue(frame.getChildAt(1) instanceof ADView);
        assertSame(GameMain.levels[0], Rank.getMainState());
        // A right-to-left swipe from the first group wraps to the last, levels[4]; two swipes the
        // other way then go from 4 to 0 to 1.
        fling(view, 280, 40);
        assertSame(GameMain.levels[4], Rank.getMainState());
        fling(view, 40, 280);
        fling(view, 40, 280);
        assertSame(GameMain.levels[1], Rank.getMainState());
        assertNull(shadowOf(rank).getNextStartedActivity());

        // A press and release 100 ms apart at the same x on the card opens Rank2.
        touch(view, MotionEvent.ACTION_DOWN, 100, 160);
        touch(view, MotionEvent.ACTION_UP, 200, 160);
        assertEquals(Rank2.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
        // a press that slides off the card opens nothing
        touch(view, MotionEvent.ACTION_DOWN, 1000, 160);
        touch(view, MotionEvent.ACTION_UP, 1400, 10);
        assertNull(shadowOf(rank).getNextStartedActivity());
    }

    @Test
    public void leavingRankEndsItsRedrawThread() throws Exception {
        AppTestSupport.startApp();
        ActivityController<Rank> rank = Robolectric.buildActivity(Rank.class).setup();
        RankView view = (RankView) AppTestSupport.frame(rank.get()).getChildAt(0);
        rank.pause().stop().destroy();
        assertFalse(AppTestSupport.joinedThread(view).isAlive());
    }

    @Test
    public void gridShowsEveryShapeOfTheGroupAndOpensGameForResult() throws Exception {
        AppTestSupport.startApp();
        Robolectric.buildActivity(Rank.class).setup();
        Rank2 rank2 = Robolectric.buildActivity(Rank2.class).setup().get();
        GridView grid = (GridView) rank2.findViewById(R.id.gridView1);
        assertEquals(Rank.getMainState().shapes.size(), grid.getAdapter().getCount());
        // Asking the adapter for the view at position 1 fills that item's bitmap and shape.
        grid.getAdapter().getView(1, null, grid);
        assertTrue(rank2.bitmaps[1] != null && rank2.items[1].getShape() != null);
        grid.performItemClick(null, 1, 1);
        // The shape's Game is opened with request code 100, and the clicked item becomes the
        // current one.
        assertEquals(100, shadowOf(rank2).getNextStartedActivityForResult().requestCode);
        assertSame(rank2.items[1], Rank2.getCurrentItem());
        rank2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(rank2.isFinishing());
    }
}
