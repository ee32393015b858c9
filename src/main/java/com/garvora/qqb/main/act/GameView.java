/*
 * Runs a shape-fitting puzzle screen. loadLevel copies the current level's figure, scales and
 * centers it, and lays out seven pieces plus a sound button and a mirror button. Touch events
 * press buttons, pick pieces up, drag or rotate them and, on release, snap them to nearby board or
 * piece vertices and record whether each intersects the board. After each release isSolved checks
 * every piece; a win blocks further input and finishes the activity about one second later.
 * requestRedraw wakes a background thread that posts an invalidate to the view's Handler, so
 * onDraw runs on the Handler's thread.
 */
package com.garvora.qqb.main.act;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.media.sound.SoundManager;
import com.garvora.qqb.R;
import com.garvora.qqb.main.BitmapCache;
import com.garvora.qqb.main.DisplayHelper;
import com.garvora.qqb.main.Figure;
import com.garvora.qqb.main.Piece;
import com.garvora.qqb.main.Point;
import com.garvora.qqb.storage.ShapeState;

import java.util.Iterator;

final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public GameView(Game game, Context context) {
		super(context);
	
		activity = game;
		this.context = context;
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

		ShapeState level = Rank2.getCurrentItem();
		// Both radii scale with the display's scaled density and replace the field defaults. A
		// press within snapRadius of the selected piece's center drags it, and a press between
		// snapRadius and rotateRadius rotates it.
		snapRadius = DisplayHelper.getInstance().getScaledDensity() * 60f;
		rotateRadius = DisplayHelper.getInstance().getScaledDensity() * 120f;

		loadLevel(level);

		// The thread is created after loadLevel and last in the constructor. requestRedraw and
		// onTouchEvent synchronize on it, so it must be non-null before either can run.
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Gives the direction from the first point to the second in degrees, in the range [0, 360).
	 * For example, (0,0) to (0,-1) gives atan2 = -90, and -90 + 360 = 270.
	 */
	private static double angleBetween(float x0, float y0, float x1, float y1) {
		return (Math.toDegrees(Math.atan2(y1 - y0, x1 - x0)) + 360) % 360;
	}
	
    public static void clearInterrupt() {
        // Thread.interrupted() reads and clears the calling thread's interrupt flag, and the
        // result is discarded.
        Thread.interrupted();
    }
	
	/**
	 * Stores where the finger sits relative to the piece center, so a drag keeps that spot under
	 * the finger. Center (100,100) touched at (110,95) gives offset (10,-5); a later touch at
	 * (200,200) then targets center (190,205).
	 */
	private void setTouchOffset(float x, float y) {
		touchOffsetX = x - selected.center.x;
		touchOffsetY = y - selected.center.y;
		touchState = STATE_MOVING;
	}

	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
    /**
     * Touch modes. The values only need to be distinct.
     */
    private static final byte STATE_IDLE = 0;
    private static final byte STATE_ROTATING = 3;
    private static final byte STATE_MOVING = 2;
	
    Piece[] pieces;
    private Piece selected;
	ShapeState level;
	private Figure board;
	private RectF boardBounds;
	private boolean finished;

	public float snapRadius = 80;
	public float rotateRadius = 120;

	private float touchOffsetX;
	private float touchOffsetY;
	private double rotateOffset;
	private byte touchState;

	/**
	 * Counted up by DelayedPostRunnable to time the delay before finishing.
	 */
	int waitTicks;
	/**
	 * Set by requestRedraw and cleared by the render loop once it has posted an invalidate.
	 */
	boolean needsRedraw;

	private boolean soundPressed;
	final Game activity;
	private Rect[] backgroundRects;
	private Bitmap background;
	private Point soundCenter;
	private Point soundOnPos;
	private Point effectPos;
	private Point soundButtonPos;
	
	private boolean mirrorPressed;
	private boolean mirrorShown;
	private Point mirrorPos;
	private Point mirrorPressedPos;
	private Point mirrorEffectPos;
	
	private Point mirrorCenter;
	private float mirrorRadius;
	Thread thread;
	private Context context;
	/**
	 * Created during field initialization on the thread that constructs the view. Posted runnables
	 * run on that thread's looper.
	 */
	Handler handler = new Handler();

	private void loadLevel(ShapeState level) {
		finished = false;
		waitTicks = 0;
		this.level = level;

		// Copies the level's shape, scales it and centers it on the screen.

		board = level.getShape().copy();
		board.scale(DisplayHelper.getInstance().getScaledDensity());
		board.centerAt(DisplayHelper.getInstance().getWidth(), DisplayHelper.getInstance().getHeight());
		board.rebuildPaths();
		
		// Sets the piece count. placements and the color resources must have one entry per index.
		byte[] types = { 0, 0, 1, 2, 2, 3, 4 };

		Bitmap[] bmps = { BitmapCache.getBitmap(R.raw.t_6), BitmapCache.getBitmap(R.raw.t_7), 
				BitmapCache.getBitmap(R.raw.t_1), BitmapCache.getBitmap(R.raw.t_2), 
				BitmapCache.getBitmap(R.raw.t_3), BitmapCache.getBitmap(R.raw.t_4), 
				BitmapCache.getBitmap(R.raw.t_5), BitmapCache.getBitmap(R.raw.t_52) };
		int boardWidth = DisplayHelper.getInstance().getWidth();
		int boardHeight = DisplayHelper.getInstance().getHeight();
		
		// Each row holds {type, x as a fraction of screen width, y as a fraction of screen height,
		// fourth Piece argument}.
		float[][] placements = {
			{ 0, 0.95f , 0.8370233f, 45 },
			{ 0, 0.8380414f, 0.9f, 135 },
			{ 1, 0.8380414f, 0.1629767f, 180 },
			{ 2, 0.20833333f, 0.1890625f, 90 },
			{ 2, 0.20833333f, 0.8109375f, 0 },
			{ 3, 0.53915834f, 0.85546875f, 180 },
			{ 4, 0.5847835f, 0.13148835f, 45 }
		};
		// Piece i takes its two bitmaps from bmps[imgMapping[2i]] and bmps[imgMapping[2i+1]]. For
		// i=0 that is indices 0 and 1, so bmps[0] is used twice. For i=6 it is indices 12 and 13,
		// giving bmps[6] and bmps[7].
		int[] imgMapping = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 7 };

		pieces = new Piece[types.length];
		for (int i = 0; i < types.length; i++) {
			// The color is read as R.color.no7_p1 + i, so this needs seven consecutive color ids
			// starting at no7_p1.
			pieces[i] = new Piece(
					(byte) placements[i][0], 
					boardWidth * placements[i][1], 
					boardHeight * placements[i][2], 
					placements[i][3], 
					getContext().getResources().getColor(R.color.no7_p1+i), 
					bmps[imgMapping[i << 1]], 
					bmps[imgMapping[(i << 1) + 1]]);
		}
		
		// Reset touch state.
		touchState = STATE_IDLE;
		selected = null;
		touchOffsetX = 0;
		touchOffsetY = 0;
		rotateOffset = 0;
		setBackgroundResource(R.drawable.playbg);
		background = BitmapCache.getBitmap(R.drawable.playbg);
		// Index 0 covers the whole background bitmap and index 1 covers the whole screen.
		backgroundRects = new Rect[2];
		backgroundRects[0] = new Rect(0, 0, background.getWidth(), background.getHeight());
		backgroundRects[1] = new Rect(0, 0, DisplayHelper.getInstance().getWidth(), DisplayHelper.getInstance().getHeight());
		
		Bitmap mirror = BitmapCache.getBitmap(R.drawable.mirror_1);
		
		// The mirror button is right-aligned to 95% of the width and sits on the bottom edge. Its
		// pressed image is drawn 5% of its height higher.
		mirrorPos = new Point(DisplayHelper.getInstance().getWidth() * 0.95f - mirror.getWidth(), 
				DisplayHelper.getInstance().getHeight() - mirror.getHeight());
		mirrorPressedPos = new Point(mirrorPos.x, mirrorPos.y);
		mirrorPressedPos.y -= (mirror.getHeight() * 0.05f);
		
		mirrorCenter = new Point(mirrorPos.x + mirror.getWidth() / 2, mirrorPos.y + mirror.getHeight() / 2);
		// Hit tests use a circle around the button center with a radius of half the bitmap's
		// larger side.
		mirrorRadius = Math.max(mirror.getWidth(), mirror.getHeight()) / 2;
		
		mirrorEffectPos = new Point(mirrorPressedPos.x + mirror.getWidth() / 2, mirrorPressedPos.y + mirror.getHeight() / 2);
		
		Bitmap mirrorEffect = BitmapCache.getBitmap(R.drawable.play_eff_2);
		mirrorEffectPos.x -= mirrorEffect.getWidth() * 0.58f;
		mirrorEffectPos.y -= mirrorEffect.getHeight() * 1.03f;
		
		Bitmap soundClose = BitmapCache.getBitmap(R.drawable.sound_close);
		// The sound button sits near the top-left, at 5% of the width and 0.1% of the height.
		soundButtonPos = new Point(DisplayHelper.getInstance().getWidth() * 0.05f, DisplayHelper.getInstance().getHeight() * 0.001f);
		soundCenter = new Point(soundButtonPos);
		soundCenter.x = soundCenter.x + soundClose.getWidth() / 2;
		soundCenter.y = soundCenter.y + soundClose.getHeight() / 2;
		soundOnPos = new Point(soundButtonPos);
		
		Bitmap effect = BitmapCache.getBitmap(R.drawable.play_eff_1);
		effectPos = new Point(soundCenter);
		effectPos.x -= effect.getWidth() / 2;
		effectPos.y -= effect.getHeight() * 0.1f;
		
		// Drags are clamped to the full width and to the band between 10% and 90% of the height.
		boardBounds = new RectF(0, DisplayHelper.getInstance().getHeight() * 0.1f, DisplayHelper.getInstance().getWidth(), DisplayHelper.getInstance().getHeight() * 0.9f);
	}

	/**
	 * A piece counts as placed when it intersects the board figure.
	 */
	private boolean fitsBoard(Piece piece) {
		return piece.intersects(board);
	}

	/**
	 * Clearing the selection hides the rotation overlay. The finished flag makes onTouchEvent
	 * ignore all later touches.
	 */
	private void onWin() {
		selected = null;
		finished = true;
		SoundManager.getInstance().playSound(R.raw.m_win);
		final FinishRunnable fr = new FinishRunnable(this);
		new Thread(new DelayedPostRunnable(this, fr)).start();
	}

	/**
	 * Every piece must be placed first. Then each ordered pair of overlapping pieces is checked.
	 */
	private boolean isSolved() {
		for (Piece p : pieces)
			if (!p.placed) return false;
		
		// Overlapping pieces are nudged by 10 pixels in each direction; an overlap that remains everywhere fails.
		for (int i = 0; i < pieces.length; i++) {
			Piece u = pieces[i];
			for (int j = 0; j < pieces.length; j++) {
				if (j == i) continue;
				Piece v = pieces[j];
				if (u.intersects(v)) {
					// The probes run in order: left, right, up, then down. Each moves back after
					// the test, so u always ends at its starting center. Only an overlap that
					// survives all four 10-pixel shifts fails the puzzle.
					u.moveTo(u.center.x - 10, u.center.y);
					if (!u.intersects(v)) {
						u.moveTo(u.center.x + 10, u.center.y);
						continue;
					}
					u.moveTo(u.center.x + 10, u.center.y);
					u.moveTo(u.center.x + 10, u.center.y);
					if (!u.intersects(v)) {
						u.moveTo(u.center.x - 10, u.center.y);
						continue;
					}
					u.moveTo(u.center.x - 10, u.center.y);
					u.moveTo(u.center.x, u.center.y - 10);
					if (!u.intersects(v)) {
						u.moveTo(u.center.x, u.center.y + 10);
						continue;
					}
					u.moveTo(u.center.x, u.center.y + 10);
					u.moveTo(u.center.x, u.center.y + 10);
					if (u.intersects(v)) {
						u.moveTo(u.center.x, u.center.y - 10);
						return false;
					}

					u.moveTo(u.center.x, u.center.y - 10);
				}
			}
		}
		return true;
	}
	
	/**
	 * The flag is set before notify, so a request arriving while the render loop is between
	 * posting and waiting is still seen by its check.
	 */
	private void requestRedraw() {
		needsRedraw = true;
		synchronized (thread) {
			thread.notify();
		}
	}

	@Override protected final void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xFF000000);
		paint.setAntiAlias(true);
		// The board is drawn as a translucent black silhouette before the pieces, so pieces cover
		// it.
		paint.setAlpha(88);
		board.draw(canvas, paint);
		paint.setAlpha(0xFFFFFFFF);
		
		canvas.setDrawFilter(drawFilter);
		
		// Pieces are drawn in array order. The last entry appears on top, which is why selection
		// moves a piece to the end.
		for (Piece p : pieces)
			p.draw(canvas, paint);

		if (soundPressed) {
			canvas.drawBitmap(BitmapCache.getBitmap(R.drawable.play_eff_1), effectPos.x, effectPos.y, null);
		}
		if (SoundManager.getInstance().isMusicEnabled()) {
			canvas.drawBitmap(BitmapCache.getBitmap(R.drawable.sound_open), soundOnPos.x, soundOnPos.y, null);
		} else {
			canvas.drawBitmap(BitmapCache.getBitmap(R.drawable.sound_close), soundButtonPos.x, soundButtonPos.y, null);
		}
		
		if (mirrorShown) {
			Point mirrorDraw = mirrorPressed ? mirrorPressedPos : mirrorPos;
			if (mirrorPressed) {
				canvas.drawBitmap(BitmapCache.getBitmap(R.drawable.play_eff_2), mirrorEffectPos.x, mirrorEffectPos.y, null);
			}
			canvas.drawBitmap(BitmapCache.getBitmap(mirrorPressed ? R.drawable.mirror_2 : R.drawable.mirror_1), mirrorDraw.x, mirrorDraw.y, null);
		}
		
		if (selected != null) {
			Bitmap transformer = BitmapCache.getBitmap(R.raw.t_8);
			Matrix mx = new Matrix();
			// preRotate is applied in bitmap space around the bitmap's middle, and then the bitmap
			// is shifted so its middle lands on the piece center.
			mx.preTranslate(selected.center.x - (float) transformer.getWidth() / 2, selected.center.y - (float) transformer.getHeight() / 2);
			mx.preRotate((float) selected.rotation, transformer.getWidth() / 2.0f, transformer.getHeight() / 2.0f);
			canvas.drawBitmap(transformer, mx, paint);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (finished) return false;
		// Touch handling holds the render thread's monitor, so it is serialized with that thread's
		// wait and with requestRedraw notifies.
		synchronized (thread) {
			return onTouchEventInternal(event);
		}
	}

	private boolean onTouchEventInternal(MotionEvent event) {
		boolean result = false;
		int action = event.getAction();
		float x = event.getX(), y = event.getY();

		// Breaking out of movePiece skips the piece logic. Buttons take priority, with the mirror
		// first and then sound, and only while no drag or rotation is active.
		movePiece: {
			if ((touchState == STATE_IDLE) && mirrorShown) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE: {
					// The pressed look follows the finger in and out of the circle. Only a release
					// inside it acts.
					boolean pressed = Math.hypot(x - mirrorCenter.x, y - mirrorCenter.y) < mirrorRadius;
					if (pressed != mirrorPressed) {
						mirrorPressed = pressed;
						requestRedraw();
					}
					if (pressed) {
						result = true;
						break movePiece;
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					if (mirrorPressed) {
						mirrorPressed = false;
						boolean pressed = Math.hypot(x - mirrorCenter.x, y - mirrorCenter.y) < mirrorRadius;
						if (pressed) {
							// mirrorShown is set only when the selected piece has type 4.
							selected.flip();
							requestRedraw();
							result = true;
							break movePiece;
						}
					}
					break;
				}
			}
			if (touchState == STATE_IDLE) {
				switch (action) {
				case MotionEvent.ACTION_DOWN: 
				case MotionEvent.ACTION_MOVE: {
					// The sound button reuses the mirror's hit radius.
					boolean pressed = Math.hypot(x - soundCenter.x, y - soundCenter.y) < mirrorRadius;
					if (pressed != soundPressed) {
						soundPressed = pressed;
						requestRedraw();
					}
					if (pressed) {
						result = true;
						break movePiece;
					}
					
					break;
				}
				case MotionEvent.ACTION_UP:
					if (soundPressed) {
						soundPressed = false;
						boolean pressed = Math.hypot(x - soundCenter.x, y - soundCenter.y) < mirrorRadius;
						if (pressed) {
							SoundManager.getInstance().setMusicEnabled(!SoundManager.getInstance().isMusicEnabled());
							requestRedraw();
							result = true;
							break movePiece;
						}
					}
					break;
				}
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (touchState == STATE_IDLE) {
					Piece preTouch = selected;
					if (selected != null) {
						double distance = Math.hypot(selected.center.x - x, selected.center.y - y);
						if (distance < snapRadius) {
							setTouchOffset(x, y);
							requestRedraw();
							result = true;
							result |= super.onTouchEvent(event);
							break movePiece;
						}
						if (distance < rotateRadius) {
							touchState = STATE_ROTATING;
							// rotateOffset keeps the piece from jumping when a rotation starts.
							// With rotation 90 and a touch at angle 120, the offset is 30;
							// dragging to 150 then sets rotation 120.
							rotateOffset = angleBetween(selected.center.x, selected.center.y, x, y) - selected.rotation;
							requestRedraw();
							result = true;
							result |= super.onTouchEvent(event);
							break movePiece;
						}
					}
					selected = null;
					// Searching from the top piece down, the topmost hit wins. If seven pieces
					// exist and the hit is at i=2, entries 3..6 shift down to 2..5 and the hit
					// piece goes to index 6.
					for (int i = pieces.length - 1; i >= 0; i--) {	// Iterate in *reverse* z-order.
						Piece p = pieces[i];
						if (p.contains(x, y)) {
							selected = p;
							// Bring this piece to front:
							int z;
							for (z = i; z < pieces.length - 1; z++) {
								pieces[z] = pieces[z + 1];
							}
							pieces[pieces.length - 1] = selected;
							break;
						}
					}
					if (selected != null) {
						// Picking a piece up clears its placed flag until it is released again.
						selected.placed = false;
						setTouchOffset(x, y);
					}
					mirrorShown = (selected != null) && (selected.type == 4);
					result = true;
					break;
				}
				// A piece is already being moved or rotated: handle it like a move.
			case MotionEvent.ACTION_MOVE: {
				switch (touchState) {
				case STATE_MOVING: 
					float ox = x - touchOffsetX;
					float oy = y - touchOffsetY;
					
					// The new center is the finger position minus the grab offset, clamped by
					// keepInside to boardBounds.
					selected.keepInside(ox, oy, boardBounds);
					break;
				case STATE_ROTATING:
					selected.setRotation(angleBetween(selected.center.x, selected.center.y, x, y) - rotateOffset);
					break;
				default:
					break;
				}
				
				requestRedraw();
				result = super.onTouchEvent(event);
				break;
			}
			case MotionEvent.ACTION_UP: {
				switch (touchState) {
				case STATE_ROTATING:
					// Rotation snaps to the nearest multiple of 45. For example, 100/45 ≈ 2.22
					// rounds to 2, giving 90; 115/45 ≈ 2.56 rounds to 3, giving 135.
					selected.setRotation(Math.round(selected.rotation / 45) * 45);
					
					selected.placed = fitsBoard(selected);
					SoundManager.getInstance().playSound(R.raw.m_down);

					if (isSolved()) onWin();
					
					break;
				case STATE_MOVING:
					Point[] vertices = selected.vertices;
					float rx = 0, ry = 0;
					// t is the snap threshold in pixels and later holds the best distance found.
					double t = 20;
					// For each vertex of the selected piece, the first board point closer than t
					// ends the whole search. Otherwise the search looks at vertices of other
					// pieces whose centers lie within 1.5 unit sizes of that vertex, keeping the
					// closest one.
					findTarget:
						for (Point p : vertices) {
							Iterator iterator = board.allPoints.iterator();
							while (iterator.hasNext()) {
								Point po = (Point) iterator.next();
								float tx = p.x - po.x, ty = p.y - po.y;
								double dst = Math.hypot(tx, ty);
								if (t > dst) {
									t = dst;
									rx = tx;
									ry = ty;
									// The first board point in range wins.
									break findTarget;
								}
							}
							for (Piece pp : pieces) {
								if ((Math.hypot(p.x - pp.center.x, p.y - pp.center.y) > (Piece.unitSize * 1.5)) ||
										(pp == selected)) {
									continue;
								}
								for (Point ppoint : pp.vertices) {
									float tx = p.x - ppoint.x, ty = p.y - ppoint.y;
									double dst = Math.hypot(tx, ty);
									if (t > dst) {
										t = dst;
										rx = tx;
										ry = ty;
									}
								}
							}
						}
					// The piece shifts by the stored offset so the vertex lands on its target. A
					// vertex at (105,200) near board point (100,198) is about 5.4 away, so the
					// center moves by (-5,-2).
					if ((rx != 0) || (ry != 0)) selected.keepInside(selected.center.x - rx, selected.center.y - ry, boardBounds);
					selected.placed = fitsBoard(selected);
					SoundManager.getInstance().playSound(R.raw.m_down);
					if (isSolved()) onWin();
						
					break;
				}
				// ACTION_UP then falls through to default, which redraws and passes the event to
				// the superclass.
				touchState = STATE_IDLE;
			}
			default:
				requestRedraw();
				result = super.onTouchEvent(event);
			}
		}

		return result;
	}
	
    @Override
    public final void run() {
    	final InvalidateRunnable ir = new InvalidateRunnable(this);
        // Runs until Game.onDestroy interrupts it.
        for (;;) {
            // Post a pending redraw, then sleep until notified again:
        	if (this.needsRedraw) {
        		this.needsRedraw = false;
        		this.handler.post(ir);
        	}

        	// needsRedraw is checked again under the lock before waiting, so a request made after
        	// the post is not lost. An interrupt during the wait ends the thread.
        	synchronized (thread) {
                try {
                    if (!this.needsRedraw) thread.wait();
                } catch (final InterruptedException consumed) {
                    return;
                }   
            }
        }
    }
	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A surface change forces a redraw and takes focus so the view receives input.
		requestRedraw();
		requestFocus();
		requestFocusFromTouch();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {}
}
