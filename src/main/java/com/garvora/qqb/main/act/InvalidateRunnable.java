/*
 * Posted by the render loop so that invalidation, and thus onDraw, runs on the Handler's thread.
 */
package com.garvora.qqb.main.act;

final class InvalidateRunnable implements Runnable {
    final GameView view;

    InvalidateRunnable(final GameView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.invalidate();
    }
}
