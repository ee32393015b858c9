/*
 * Draws a level chooser that shows one level's first figure in the middle of the screen. A
 * horizontal fling wraps the index through GameMain.levels, publishes the chosen level in the
 * static Rank.mainState, and plays a slide-out, slide-in animation. Releasing a press near the
 * centre opens Rank2. A background thread sleeps until wakeThread is called and then posts a
 * RedrawTask, which invalidates the view on the UI thread. While scrolling, onDraw calls
 * wakeThread again, so frames keep coming until the animation ends.
 */
package com.garvora.qqb.main.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.media.sound.SoundManager;
import com.garvora.qqb.GameMain;
import com.garvora.qqb.R;
import com.garvora.qqb.main.BitmapCache;
import com.garvora.qqb.main.DisplayHelper;
import com.garvora.qqb.main.Figure;

final class RankView extends SurfaceView implements
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, Runnable {
	final Rank rank;
	PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * These are the offsets negated, used when scrollForward is true, so a forward fling slides
	 * the figure the other way.
	 */
	private float[] mirroredOffsets;
	/**
	 * This is the next level's figure; onDraw only shows it once frameIndex passes switchFrame.
	 */
	private Figure pendingSprite;
	private GestureDetector gestureDetector;
	private Handler handler;
	private int selectedIndex;
	private boolean scrolling;
	private boolean scrollForward;
	private float[] offsets;
	private int frameIndex;
	private Thread thread;
	private Figure currentSprite;
	Paint paint;
	/**
	 * This is the last frame that still shows the old figure, the one where it is furthest off
	 * screen.
	 */
	private int switchFrame;
	private boolean pressed;
	private float pressRadius;
	/**
	 * This flag keeps a wakeThread call made before the thread reaches wait() from being lost.
	 */
	private boolean wakePending;

	@Override
	public final boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		final Bitmap bitmap = BitmapCache.getBitmap(R.drawable.rank_1);

		final float offsetX;

		if (scrollForward) {
			offsetX = mirroredOffsets[frameIndex];
		} else {
			offsetX = offsets[frameIndex];
		}
		// The shifts centre the bitmap using integer halves; for example, a width of 720 and a
		// bitmap of 300 gives 210.
		final float bx = (DisplayHelper.getInstance().getWidth() - bitmap
				.getWidth()) >> 1;
		final float by = (DisplayHelper.getInstance().getHeight() - bitmap
				.getHeight()) >> 1;

		canvas.drawBitmap(bitmap, bx + offsetX,
				by + DisplayHelper.getInstance().getHeight() * 0.05f, null);

		float cx = DisplayHelper.getInstance().getWidth() / 2;
		float cy = DisplayHelper.getInstance().getHeight() / 2;

		currentSprite.drawScaled(canvas,
				cx + offsetX, cy, 300,
				300, 0.5f, paint);

		// While pressed, a raised highlight is drawn over the badge, and rank_2 is stretched
		// across the whole view.
		if (pressed) {
			final Bitmap image1 = BitmapCache
					.getBitmap(R.drawable.rank_1_1);

			canvas.drawBitmap(image1,
					((DisplayHelper.getInstance().getWidth() - image1.getWidth()) >> 1)
							+ offsetX,
					((DisplayHelper.getInstance().getHeight() - image1.getHeight()) >> 1)
							+ DisplayHelper.getInstance().getHeight() * 0.05f
							- image1.getHeight() * 0.2f, null);

			final Bitmap image2 = BitmapCache
					.getBitmap(R.drawable.rank_2);

			canvas.drawBitmap(image2, new Rect(0, 0, image2.getWidth(),
					image2.getHeight()), new Rect(0, 0, getWidth(),
					getHeight()), null);
		}

		final Bitmap left = BitmapCache.getBitmap(R.drawable.rank_d1);
		// Subtraction binds tighter than >>, so the y value is (height - arrowHeight) / 2, which
		// centres the arrow vertically.
		canvas.drawBitmap(left, 10, DisplayHelper.getInstance().getHeight()
				- left.getHeight() >> 1, null);

		final Bitmap right = BitmapCache.getBitmap(R.drawable.rank_d2);
		canvas.drawBitmap(right, DisplayHelper.getInstance().getWidth() - 10
				- right.getWidth(), DisplayHelper.getInstance().getHeight()
				- right.getHeight() >> 1, null);

		// Each drawn frame advances the animation. With nine offsets, frames 0 to 8 are drawn, and
		// then frameIndex reaches 9, which resets it and stops scrolling.
		if (scrolling) {
			wakeThread();
			++frameIndex;

			if (frameIndex >= offsets.length) {
				scrolling = false;
				frameIndex = 0;
			}

			// After frame 3 (-1.1 widths) is drawn, frameIndex becomes 4, so the new figure
			// appears as it re-enters from +0.8 widths.
			if (frameIndex > switchFrame) {
				currentSprite = pendingSprite;
			}
		}
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		boolean result = false;

		// A leftward swipe of more than 120 px steps back with wraparound. Adding length-1 and
		// then taking the modulo avoids a negative index; with 5 levels, index 0 becomes 4.
		if (e1.getX() - e2.getX() > 120.0f) {
			selectedIndex += GameMain.levels.length - 1;
			selectedIndex %= GameMain.levels.length;

			Rank.mainState = GameMain.levels[selectedIndex];

			// The first value of the level's shapes map is taken, so the level needs at least one
			// figure.
			pendingSprite = ((Figure[]) Rank.mainState.shapes
					.values().toArray(new Figure[0]))[0];

			scrolling = true;
			frameIndex = 0;
			scrollForward = false;
			pressed = false;

			SoundManager.getInstance().playSound(R.raw.m_choserank);

			wakeThread();
			result = true;
		} else if (e1.getX() - e2.getX() < -120.0f) {
			++selectedIndex;
			selectedIndex %= GameMain.levels.length;

			Rank.mainState = GameMain.levels[selectedIndex];

			pendingSprite = ((Figure[]) Rank.mainState.shapes
					.values().toArray(new Figure[0]))[0];

			scrolling = true;
			frameIndex = 0;
			scrollForward = true;
			pressed = false;

			SoundManager.getInstance().playSound(R.raw.m_choserank);

			wakeThread();
			result = true;
		}

		return result;

	}

	@Override
	public final void onLongPress(MotionEvent arg0) {
	}

	@Override
	public final boolean onScroll(MotionEvent arg0, MotionEvent arg1,
			float arg2, float arg3) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent arg0) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		final boolean result;

		// Touches are refused during the animation, but a redraw is still requested so any
		// highlight is cleared.
		if (scrolling) {
			pressed = false;
			wakeThread();
			result = false;
		} else {
			// onDown returns true, so every ACTION_DOWN counts as consumed and forces a redraw
			// below. The pressed state is then recomputed from the touch position.
			final boolean consumed = gestureDetector.onTouchEvent(event);

			if (consumed) {
				pressed = false;
			}

			final float x = event.getX();
			final float y = event.getY();

			final boolean wasPressed = pressed;

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN :
				case MotionEvent.ACTION_MOVE :
					pressed = Math.hypot(x
							- DisplayHelper.getInstance().getWidth() / 2, y
							- DisplayHelper.getInstance().getHeight() / 2) < pressRadius;
					// A redraw is requested only when a gesture fired or the highlight turned on
					// or off.
					if (consumed | (pressed ^ wasPressed)) {
						wakeThread();
					}

					result = true;
					break;
				case MotionEvent.ACTION_UP :
					// Rank2 opens only if the finger is still inside the circle when it lifts.
					if (pressed
							&& Math.hypot(x
									- DisplayHelper.getInstance().getWidth() / 2, y
									- DisplayHelper.getInstance().getHeight() / 2) < pressRadius) {
						final Intent intent = new Intent(rank, Rank2.class);
						rank.startActivity(intent);
						
                        wakeThread();
                        
                        SoundManager.getInstance().playSound(R.raw.m_choserank);
					}

					pressed = false;

					result = true;
					break;
				default :
					result = super.onTouchEvent(event);
			}
		}

		return result;
	}

	public RankView(final Rank r, final Context context) {
		super(context);
		this.rank = r;
		initView();
	}

	private final void initView() {
		// The radius scales with density; for example, a scaled density of 2 gives a 260 px circle
		// around the screen centre.
		pressRadius = 130 * DisplayHelper.getInstance().getScaledDensity();
		this.setBackgroundResource(R.drawable.bg2);

		pressed = false;

		handler = new Handler();

		final SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

		gestureDetector = new GestureDetector(this);

		paint = new Paint();
		paint.setAlpha(88);
		paint.setAntiAlias(true);

		selectedIndex = 0;
		Rank.mainState = GameMain.levels[selectedIndex];
		currentSprite = ((Figure[]) Rank.mainState.shapes
				.values().toArray(new Figure[0]))[0];

		final int screenWidth = DisplayHelper.getInstance().getWidth();

		// horizontal offsets per animation frame when switching ranks
		offsets = new float[]{
				0,
				screenWidth * -.3f, screenWidth * -.8f, screenWidth * -1.1f,
				screenWidth * 0.8f,
				screenWidth * 0.3f, screenWidth * 0.05f, screenWidth * -0.05f, 0};

		switchFrame = 3;

		mirroredOffsets = new float[offsets.length];

		for (int i = 0; i < offsets.length; ++i) {
			mirroredOffsets[i] = -offsets[i];
		}

		// The thread must exist before any wakeThread call, because wakeThread synchronises on it.
		thread = new Thread(this);
		thread.start();
	}

	private void wakeThread() {
		synchronized (thread) {
			wakePending = true;
			thread.notify();
		}
	}

	@Override
	public final void run() {
		// Each wake-up posts one invalidate. An interrupt, sent when the view leaves its window,
		// ends the thread.
		final RedrawTask redrawTask = new RedrawTask(this);
		while (true) {
			handler.post(redrawTask);

			synchronized (thread) {
				try {
					// Waiting only when no wake is pending means each pending wake is turned into
					// one more post.
					if (!wakePending) thread.wait();
					wakePending = false;
				} catch (InterruptedException ignored) {
					return;
				}
			}
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
			int arg3) {
		pressed = false;
		requestFocus();
		requestFocusFromTouch();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder arg0) {
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The interrupt makes wait() throw, and run() returns.
		thread.interrupt();
	}
}
