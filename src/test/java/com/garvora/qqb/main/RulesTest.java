/*
 * Checks the geometry rules for placing pieces: overlap of two triangles, whether a point lies in
 * a piece, whether two pieces or a piece and a figure overlap, drawing without images, and
 * clamping a piece inside a clip. Pieces are built from a type, a centre and a rotation, with the
 * display helper initialised before each test; the square, type 3, has a half-side of 28.5.
 */
package com.garvora.qqb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void density() {
        DisplayHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static Point p(float x, float y) {
        return new Point(x, y);
    }

    private static Piece piece(int type, float x, float y, double rotation) {
        return new Piece((byte) type, x, y, rotation, 0, null, null);
    }

    @Test
    public void trianglesOverlapOnlyWhenTheirInsidesMeet() {
        assertTrue(TriangleOverlap.overlap(p(0, 0), p(10, 0), p(0, 10), p(2, 2), p(20, 2), p(2, 20)));
        // The second triangle lies wholly inside the first, so no edges cross, and it still counts
        // as overlap.
        assertTrue(TriangleOverlap.overlap(p(0, 0), p(30, 0), p(0, 30), p(2, 2), p(4, 2), p(2, 4)));
        assertFalse(TriangleOverlap.overlap(p(0, 0), p(10, 0), p(0, 10), p(20, 20), p(30, 20), p(20, 30)));
        // sharing an edge is no overlap
        assertFalse(TriangleOverlap.overlap(p(0, 0), p(10, 0), p(0, 10), p(10, 0), p(0, 10), p(10, 10)));
    }

    @Test
    public void pieceContainsPointsOfItsOutlineOnly() {
        Piece square = piece(3, 100, 100, 0);
        assertTrue(square.contains(100, 100));
        // (125, 75) is 25 off the centre on each axis, inside the half-side of 28.5, while (130,
        // 100) is 30 to the right and outside.
        assertTrue(square.contains(125, 75));
        assertFalse(square.contains(130, 100));
        Piece small = piece(0, 100, 100, 0);
        // the half with corners bottom-right, bottom-left and top-left
        assertTrue(small.contains(80, 120));
        assertFalse(small.contains(120, 80));
    }

    @Test
    public void piecesIntersectWhenOverlappingButNotWhenTouching() {
        Piece square = piece(3, 100, 100, 0);
        // Centres 57 apart put the squares edge to edge, which does not count; 40 apart they
        // overlap by 17.
        assertFalse(square.intersects(piece(3, 157, 100, 0)));
        assertTrue(square.intersects(piece(3, 140, 100, 0)));
        assertTrue(square.intersects(piece(0, 120, 120, 0)));
        assertTrue(piece(0, 120, 120, 0).intersects(square));
        assertFalse(piece(0, 300, 300, 0).intersects(square));
        assertTrue(piece(4, 100, 100, 0).intersects(piece(4, 110, 100, 0)));
    }

    @Test
    public void pieceLiesOnFigureWhenAllItsPointsAreInOneComponent() {
        Figure figure = new Figure();
        figure.addComponent(new Vector<>(Arrays.asList(p(0, 0), p(200, 0), p(200, 200), p(0, 200))));
        figure.addComponent(new Vector<>(Arrays.asList(p(300, 0), p(400, 0), p(400, 100), p(300, 100))));
        assertTrue(piece(3, 100, 100, 0).intersects(figure));
        // corners on the edge, within the tolerance, count as inside
        assertTrue(piece(3, 28.5f, 28.5f, 0).intersects(figure));
        // Moved 3.5 to the right, the square's left edge sits at 3.5, inside the first component,
        // and its top stays on the edge at 0.
        assertTrue(piece(3, 32f, 28.5f, 0).intersects(figure));
        // At x 10 the square reaches to -18.5, past the component's left edge at 0.
        assertFalse(piece(3, 10, 100, 0).intersects(figure));
        // a piece across two components lies on neither
        assertFalse(piece(2, 250, 50, 0).intersects(figure));
        assertTrue(piece(3, 350, 50, 0).intersects(figure));
        // Points split between two components give false: they must all fall within one component.
        assertFalse(figure.containsAny(new Point[] { p(100, 100), p(350, 50) }));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieceWithoutImagesIsDrawnAsItsOutlineInItsColour() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Piece((byte) 3, 50, 50, 0, Color.RED, null, null).draw(new Canvas(bitmap), new Paint());
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // A corner pixel outside the square stays fully transparent, so only the outline's area is
        // painted.
        assertEquals(0, bitmap.getPixel(5, 5));
    }

    @Test
    public void keepInsidePullsThePieceBackIntoTheClip() {
        Piece square = piece(3, 100, 100, 0);
        RectF clip = new RectF(0, 47, 320, 423);
        // Pulled toward (10, 440), the square is clamped so its edges stay in the clip: x becomes
        // 28.5 and y becomes 423 - 28.5 = 394.5.
        square.keepInside(10, 440, clip);
        assertEquals(28.5f, square.center.x, 0.01);
        assertEquals(423 - 28.5f, square.center.y, 0.01);
        square.keepInside(160, 200, clip);
        assertEquals(160, square.center.x, 0.01);
        // Inside the clip the centre follows the point; vertex 0 lies 28.5 below it, at 228.5.
        assertEquals(200 + 28.5f, square.vertices[0].y, 0.01);
        // wider than the clip: the left edge wins
        square.keepInside(20, 200, new RectF(0, 0, 40, 470));
        assertEquals(28.5f, square.center.x, 0.01);
    }
}
