/*
 * Plays the puzzle screen through touches: before each test the app is started, the group and grid
 * screens are built, the first shape in the grid is clicked, and Game is launched with the intent
 * that the click started. The helpers select a piece by tapping clear space and then its centroid,
 * turn it by dragging a point on a ring of radius 90 around it, and drag it by its centroid; the
 * selected piece is read as the last in view.pieces. The tests cover solving the shape, turning in
 * steps, snapping, the mirror button, the sound button and the double back press.
 */
package com.garvora.qqb.main.act;

import static com.garvora.qqb.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.garvora.qqb.AppTestSupport;
import com.garvora.qqb.R;
import com.garvora.qqb.main.Figure;
import com.garvora.qqb.main.Piece;
import com.garvora.qqb.main.Point;
import com.garvora.qqb.main.DisplayHelper;
import com.media.sound.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    Rank2 rank2;
    ShadowActivity.IntentForResult opened;
    Game game;
    GameView view;

    @Before
    public void openFirstShape() throws Exception {
        AppTestSupport.startApp();
        // Rank is built before Rank2, which lists the shapes of the group read back through
        // Rank.getMainState.
        Robolectric.buildActivity(Rank.class).setup();
        rank2 = Robolectric.buildActivity(Rank2.class).setup().get();
        GridView grid = (GridView) rank2.findViewById(R.id.gridView1);
        grid.performItemClick(null, 0, 0);
        // The click starts Game for a result; the captured intent launches Game here and is handed
        // back to Rank2 with the result later.
        opened = shadowOf(rank2).getNextStartedActivityForResult();
        game = Robolectric.buildActivity(Game.class, opened.intent).setup().get();
        view = game.gameView;
    }

    private static Point centroid(Piece p) {
        // Types 3 and above have four corners and the rest three; the average of the corners gives
        // a point inside the piece to touch.
        int n = p.type >= 3 ? 4 : 3;
        float x = 0, y = 0;
        for (int i = 0; i < n; i++) {
            x += p.vertices[i].x / n;
            y += p.vertices[i].y / n;
        }
        return new Point(x, y);
    }

    private Piece selected() {
        return view.pieces[view.pieces.length - 1];
    }

    /** Touches empty space to drop the selection, then touches the piece to select it. */
    private void select(Piece p) {
        search:
        for (int y = 60; y <= 400; y += 20) {
            for (int x = 20; x <= 300; x += 20) {
                // A spot is free only if no piece covers it and it lies more than 125 from the
                // selected piece's centre, beyond the ring of radius 90 that turns it.
                boolean free = Math.hypot(x - selected().center.x, y - selected().center.y) > 125;
                for (Piece q : view.pieces) {
                    free &= !q.contains(x, y);
                }
                if (free) {
                    touch(view, MotionEvent.ACTION_DOWN, x, y);
                    touch(view, MotionEvent.ACTION_UP, x, y);
                    break search;
                }
            }
        }
        Point c = centroid(p);
        touch(view, MotionEvent.ACTION_DOWN, c.x, c.y);
        touch(view, MotionEvent.ACTION_UP, c.x, c.y);
        // Selecting a piece moves it to the end of the array, which is where selected() looks.
        assertSame(p, selected());
    }

    /** Turns the selected piece by dragging a point of the ring around it. */
    private void turn(Piece p, double degrees) {
        // The grab point is 90 below the centre, or 90 above it when the centre is below
        // mid-height (y 235 of 470), so it stays on screen.
        double a = p.center.y > 235 ? -90 : 90;
        float r = 90;
        touch(view, MotionEvent.ACTION_DOWN, p.center.x + r * (float) Math.cos(Math.toRadians(a)),
                p.center.y + r * (float) Math.sin(Math.toRadians(a)));
        // Moving the grab point around the ring by the angle turns the piece; the game settles on
        // 45° steps, so a 30° drag gives 45.
        a += degrees;
        float x = p.center.x + r * (float) Math.cos(Math.toRadians(a));
        float y = p.center.y + r * (float) Math.sin(Math.toRadians(a));
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags the selected piece by its centroid so that its centre lands on (x, y). */
    private void drag(Piece p, float x, float y) {
        Point c = centroid(p);
        touch(view, MotionEvent.ACTION_DOWN, c.x, c.y);
        // The touch is moved by the same offset that the centre must travel, so the centre, not
        // the centroid, ends at (x, y).
        touch(view, MotionEvent.ACTION_MOVE, c.x + x - p.center.x, c.y + y - p.center.y);
        touch(view, MotionEvent.ACTION_UP, c.x + x - p.center.x, c.y + y - p.center.y);
    }

    private Piece piece(int type, int nth) {
        for (Piece p : view.pieces) {
            if (p.type == type && nth-- == 0) {
                return p;
            }
        }
        throw new AssertionError();
    }

    @Test
    public void layingTheSevenPiecesOnTheShapeWinsAndMarksItSolved() throws Exception {
        Figure shape = Rank2.getCurrentItem().getShape();
        assertEquals(1, shape.shapeId);
        // These offsets centre the shape on the 320 by 470 screen; the placements are measured
        // from the shape's top-left.
        float ox = (320 - (shape.right - shape.left)) / 2, oy = (470 - (shape.bottom - shape.top)) / 2;
        // type, centre x, centre y, rotation of each piece, in the shape's own units (57 px)
        float[][] placement = { { 2, 57, 57, 270 }, { 2, 171, 57, 0 }, { 1, 114, 171, 315 },
                { 0, 28.5f, 142.5f, 180 }, { 3, 85.5f, 142.5f, 0 }, { 0, 142.5f, 142.5f, 90 },
                { 4, 171, 142.5f, 0 } };
        // All pieces are fetched before any is selected, because selecting reorders view.pieces
        // and would change which one is the nth of its type.
        Piece[] order = { piece(2, 0), piece(2, 1), piece(1, 0), piece(0, 0), piece(3, 0), piece(0, 1), piece(4, 0) };
        for (int i = 0; i < order.length; i++) {
            Piece p = order[i];
            select(p);
            // Turning by the difference from the current rotation brings every piece to its target
            // angle, whatever it started at.
            turn(p, placement[i][3] - p.rotation);
            assertEquals(placement[i][3], p.rotation, 0.001);
            drag(p, ox + placement[i][1], oy + placement[i][2]);
            assertEquals(ox + placement[i][1], p.center.x, 1);
            assertEquals(oy + placement[i][2], p.center.y, 1);
            assertTrue(p.placed);
        }
        // Game finishes about a second after the win
        for (int i = 0; i < 100 && !game.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(game.isFinishing());
        assertEquals(1, shadowOf(game).getResultCode());

        // The result is fed back to Rank2, which records the solved shape as true under key "1" in
        // the "data" preferences.
        shadowOf(rank2).receiveResult(opened.intent, shadowOf(game).getResultCode(), null);
        assertTrue(DisplayHelper.getInstance().getPreferences("data").getBoolean("1", false));
        Rank2 again = Robolectric.buildActivity(Rank2.class).setup().get();
        // renderItem fills an item so that its checked state can be read; the second, unsolved
        // shape stays unchecked.
        again.renderItem(0);
        assertTrue(again.items[0].isChecked());
        again.renderItem(1);
        assertFalse(again.items[1].isChecked());
    }

    @Test
    public void closingTheGameEndsItsRenderThread() throws Exception {
        ActivityController<Game> again = Robolectric.buildActivity(Game.class, opened.intent).setup();
        again.pause().stop().destroy();
        assertFalse(AppTestSupport.joinedThread(again.get().gameView).isAlive());
    }

    @Test
    public void pieceIsDraggedWithinTheBandTurnedSnappedAndBroughtToFront() throws Exception {
        Piece square = piece(3, 0);
        select(square);
        assertSame(square, selected());
        drag(square, 160, 5);
        // kept within 10%..90% of the height: its top edge stops at 47
        assertEquals(47 + 28.5, square.center.y, 0.5);
        // The press sound is checked on the shadow of the sound pool that SoundManager keeps in a
        // private field.
        java.lang.reflect.Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((android.media.SoundPool) pool.get(SoundManager.getInstance())).wasResourcePlayed(R.raw.m_down));
        double start = square.rotation;
        turn(square, 30);
        // A 30° drag ends on the next 45° step, and the rotation wraps at 360.
        assertEquals((start + 45) % 360, square.rotation, 0.001);
        turn(square, -30);
        assertEquals(start, square.rotation, 0.001);
        // dropped with a corner 10 px from a corner of the board, it snaps onto it
        Figure shape = Rank2.getCurrentItem().getShape();
        float cornerX = (320 - (shape.right - shape.left)) / 2, cornerY = 235;
        // The square's top-left corner is dropped 8 right and 6 below the target point, 10 px
        // away, and must snap so that one of its corners lands on it.
        drag(square, cornerX + 28.5f + 8, cornerY + 28.5f + 6);
        double nearest = 99;
        for (int i = 0; i < 4; i++) {
            nearest = Math.min(nearest, Math.hypot(square.vertices[i].x - cornerX, square.vertices[i].y - cornerY));
        }
        assertEquals(0, nearest, 0.5);
    }

    @Test
    public void mirrorButtonFlipsTheParallelogram() {
        Piece para = piece(4, 0);
        select(para);
        // Setting the rotation to zero fixes which side of the centre vertex 1 lies on before
        // mirroring.
        turn(para, -para.rotation);
        float before = para.vertices[1].x - para.center.x;
        // Releasing on the mirror button at (272, 450) flips the parallelogram, so vertex 1's x
        // offset from the centre changes sign.
        touch(view, MotionEvent.ACTION_DOWN, 272, 450);
        touch(view, MotionEvent.ACTION_UP, 272, 450);
        assertEquals(-before, para.vertices[1].x - para.center.x, 1);
        // another piece shows no mirror button, and the touch there selects nothing to flip
        Piece square = piece(3, 0);
        select(square);
        float sx = square.vertices[1].x;
        touch(view, MotionEvent.ACTION_DOWN, 272, 450);
        touch(view, MotionEvent.ACTION_UP, 272, 450);
        assertEquals(sx, square.vertices[1].x, 0.001);
    }

    @Test
    public void soundButtonSwitchesSoundAndKeepsTheChoice() {
        // A full press and release on (56, 16) switches the music off and stores the choice as
        // isMusic in the "config" preferences; a second one switches it back on.
        touch(view, MotionEvent.ACTION_DOWN, 56, 16);
        touch(view, MotionEvent.ACTION_UP, 56, 16);
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        assertFalse(DisplayHelper.getInstance().getPreferences("config").getBoolean("isMusic", true));
        touch(view, MotionEvent.ACTION_DOWN, 56, 16);
        touch(view, MotionEvent.ACTION_UP, 56, 16);
        assertTrue(DisplayHelper.getInstance().getPreferences("config").getBoolean("isMusic", false));
        // a release away from the button leaves the setting
        touch(view, MotionEvent.ACTION_DOWN, 56, 16);
        touch(view, MotionEvent.ACTION_UP, 160, 16);
        assertTrue(SoundManager.getInstance().isMusicEnabled());
    }

    @Test
    public void backClosesTheGameOnlyWhenPressedTwiceWithinTwoSeconds() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        game.dispatchKeyEvent(down);
        game.dispatchKeyEvent(up);
        assertEquals(game.getString(R.string.towsBack), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        // Moving the last press back 2.5 s puts it outside the two-second window, so the next
        // press only warns again and the one after it closes.
        game.lastBackPressTime -= 2500;
        game.dispatchKeyEvent(down);
        game.dispatchKeyEvent(up);
        assertFalse(game.isFinishing());
        game.dispatchKeyEvent(down);
        game.dispatchKeyEvent(up);
        assertTrue(game.isFinishing());
    }
}
