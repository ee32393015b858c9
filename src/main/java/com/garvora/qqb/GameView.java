/*
 * Draws the animated title screen and turns touches into navigation. A background thread started
 * in the constructor shifts two background layers sideways every 50 ms and posts a ViewInvalidator
 * to the UI handler, so onDraw repaints from the shared points array. Touches near the centre
 * point points[5] set hovered, which shows two highlight bitmaps; releasing there checks the
 * signature hash, waits for level data, and opens the Rank screen. A press on the corner "more"
 * image opens the URI held in the more string resource.
 */
package com.garvora.qqb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvora.qqb.main.BitmapCache;
import com.garvora.qqb.main.DisplayHelper;
import com.garvora.qqb.main.Point;
import com.garvora.qqb.main.act.Rank;
import com.media.sound.SoundManager;

final class GameView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {
    /**
     * True while the last down or move touch lay within touchRadius of points[5]; it gates the
     * highlight bitmaps in onDraw and the release action.
     */
    private boolean hovered;
    private Bitmap[] bitmaps;
    /**
     * Indexes: 0 and 1 are the moving layers, 2 and 3 the top-left corners of the centre item and
     * its highlight, 4 the highlight strip, 5 the touch centre; bitmaps[0] to bitmaps[4] are drawn
     * at points 0, 1, 4, 2 and 3.
     */
    private Point[] points;
    private Thread thread;
    private Handler handler;
    final GameMain activity;
    /**
     * Half the centre item's width: the radius in pixels around points[5] that counts as a hit.
     */
    private float touchRadius;
    /**
     * Half the larger side of mirror_1, used as the hit radius for the more button.
     */
    private float hitRadius;
    private Point moreButton;
    /**
     * Centre of the more image, from which touch distances are measured.
     */
    private Point moreTarget;

    public GameView(GameMain activity, Context context) {
        super(context);
        this.handler = new Handler();

        this.activity = activity;

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

		setBackgroundResource(R.drawable.kj_bg);
		Bitmap bg = BitmapCache.getBitmap(R.drawable.kj_bg2);
		// The centre sits at half the width and 68% of the height; e.g. on 480x800 that is (240,
		// 544), and a 100-pixel-wide item then gets its left edge at 190.
		this.points = new Point[6];
		this.points[5] = new Point(DisplayHelper.getInstance().getWidth() * 0.5F,
				DisplayHelper.getInstance().getHeight() * 0.68F);
		// Layer 0 starts 200 pixels left of the screen, the same value run resets it to, with its
		// vertical centre at 25.5% of the height.
		this.points[0] = new Point(-200.0F, DisplayHelper.getInstance()
				.getHeight() * 0.255F - bg.getHeight() * 0.5F);
		Bitmap bg1 = BitmapCache.getBitmap(R.drawable.kj_bg1);
		// Layer 1 starts 100 pixels past the right edge, where run puts it back after it leaves on
		// the left.
		this.points[1] = new Point(DisplayHelper.getInstance().getWidth() + 100,
				DisplayHelper.getInstance().getHeight() * 0.46F - bg1.getHeight()
						* 0.19F);
		Bitmap item = BitmapCache.getBitmap(R.drawable.kj_item);
		this.points[2] = new Point(this.points[5].x - item.getWidth() * 0.5F,
				this.points[5].y - item.getHeight() * 0.5F);
		this.touchRadius = (item.getWidth() / 2);
		item = BitmapCache.getBitmap(R.drawable.kj_item1);
		this.points[3] = new Point(this.points[5].x - item.getWidth() * 0.48F,
				this.points[5].y - item.getHeight() * 0.5F);
		bg = BitmapCache.getBitmap(R.drawable.kj_item2);
		// The strip starts at x = 0; onDraw stretches it to the view's width.
		this.points[4] = new Point(0.0F, DisplayHelper.getInstance().getHeight()
				* 0.68F - bg.getHeight() * 0.45F);

        this.bitmaps = new Bitmap[] {
                BitmapCache.getBitmap(R.drawable.kj_bg2),
                BitmapCache.getBitmap(R.drawable.kj_bg1),
                BitmapCache.getBitmap(R.drawable.kj_item2),
                BitmapCache.getBitmap(R.drawable.kj_item),
                BitmapCache.getBitmap(R.drawable.kj_item1) };

        // Started before the surface exists; run only moves the layers while isShown is true.
        this.thread = new Thread(this);
        this.thread.start();

        Bitmap hitmap = BitmapCache.getBitmap(R.drawable.mirror_1);

        this.hitRadius = (Math.max(hitmap.getWidth(), hitmap.getHeight()) / 2);

        Bitmap more = BitmapCache.getBitmap(R.drawable.more);
        this.moreButton = new Point(DisplayHelper.getInstance().getWidth()
                * 0.01F, DisplayHelper.getInstance().getHeight() * 0.9F);
        // Copied so that offsetting by half the image size moves only the target, leaving
        // moreButton as the drawing corner.
        this.moreTarget = new Point(this.moreButton);
        this.moreTarget.x += more.getWidth() / 2;
        this.moreTarget.y += more.getHeight() / 2;
    }

    public final void surfaceChanged(SurfaceHolder holder,
            int format, int width, int height) {
        // Any surface change clears the highlight.
        this.hovered = false;
    }

    public final void surfaceCreated(SurfaceHolder holder) {
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
    }

    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Wakes the animation thread from its sleep so run returns and the thread ends.
        this.thread.interrupt();
    }

    protected final void onDraw(Canvas canvas) {

        canvas.drawBitmap(this.bitmaps[0], this.points[0].x,
                this.points[0].y, null);

        canvas.drawBitmap(this.bitmaps[1], this.points[1].x,
                this.points[1].y, null);
        if (this.hovered) {
            Bitmap strip = this.bitmaps[2];
            Rect src = new Rect(0, 0, strip.getWidth(), strip.getHeight());
            // The source is the whole bitmap; the destination keeps its height but spans from
            // points[4].x to the view's right edge.
            RectF dst = new RectF(this.points[4].x, this.points[4].y,
                    getWidth(), this.points[4].y + strip.getHeight());
            canvas.drawBitmap(strip, src, dst, null);
        }
        canvas.drawBitmap(this.bitmaps[3], this.points[2].x, this.points[2].y, null);
        if (this.hovered) {
            canvas.drawBitmap(this.bitmaps[4], this.points[3].x,this.points[3].y, null);
        }

        // Fetched through BitmapCache on every frame rather than kept in bitmaps.
        Bitmap more = BitmapCache.getBitmap(R.drawable.more);
        canvas.drawBitmap(more, this.moreButton.x, this.moreButton.y, null);
    }

    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        switch (action) {
        // Down also falls through to update hovered.
        case MotionEvent.ACTION_DOWN:
            // Distance from the touch to the more image's centre; under hitRadius the link opens,
            // and hovered is still updated after the switch.
            double d = Math.hypot(x - this.moreTarget.x, y	- this.moreTarget.y);
            if (d < this.hitRadius) {
                Uri uri = Uri.parse(GameMain.mainActivity.getString(R.string.more));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                GameMain.mainActivity.startActivity(intent);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Acts only when the earlier down or move left hovered set and the release also lands
            // inside the centre circle.
            if ((this.hovered)&& (Math.hypot(x - this.points[5].x, y - this.points[5].y) < this.touchRadius)) {
                // Exit when the APK signature does not match the expected one
                if (!"A3D2CF1E75BC1BC48D3F5ECE048A3075".equals(this.activity.signatureHash))
                    this.activity.exitGame();
                // Cleared before the wait below, so the highlight is off when the view next draws.
                this.hovered = false;
                // Wait until the level data has been loaded
                while (!this.activity.dataLoaded)
                    try {
                        // This sleep runs on the UI thread in 100 ms steps; an interrupt simply
                        // leads to another check.
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }
                // Plays only if sound is on and m_choserank was passed to SoundManager.init, which
                // onCreate does.
                SoundManager.getInstance().playSound(R.raw.m_choserank);
                Intent intent = new Intent(this.activity, Rank.class);
                this.activity.startActivity(intent);
            }
            // Up returns here without recomputing hovered, so a release outside the circle keeps
            // the previous value.
            return super.onTouchEvent(event);
        case MotionEvent.ACTION_MOVE:
            break;
        default:
            // Other actions, such as cancel, leave hovered unchanged.
            return super.onTouchEvent(event);
        }
        // Returning true on a hit keeps the rest of the gesture coming to this view; returning
        // false on a down outside the circle means later events of that gesture are not delivered
        // here.
        this.hovered = (Math.hypot(x - this.points[5].x, y - this.points[5].y) < this.touchRadius);
        return this.hovered;
    }

    public final void run() {
        ViewInvalidator invalidator = new ViewInvalidator(this);
        for (;;) {
            if (isShown()) {
                // Layer 0 moves right 4 pixels per tick, about 80 per second, and wraps from past
                // width + 100 back to -200.
                this.points[0].x += 4.0F;
                if (this.points[0].x > DisplayHelper.getInstance().getWidth() + 100) {
                    this.points[0].x = -200.0F;
                }
                // Layer 1 moves left 5 pixels per tick and wraps from below -100 to width + 100.
                this.points[1].x -= 5.0F;
                if (this.points[1].x < -100.0F) {
                    this.points[1].x = DisplayHelper.getInstance().getWidth() + 100;
                }
                // The positions change on this thread, but invalidate must run on the UI thread,
                // so a redraw request is posted through the handler.
                this.handler.post(invalidator);
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                // Sent by onDetachedFromWindow: the view is gone.
                return;
            }
        }
    }
}
