/*
 * Runnable posted by GameView's animation thread to redraw it on the UI thread.
 */
package com.garvora.qqb;

final class ViewInvalidator implements Runnable {
    final GameView view;

    ViewInvalidator(GameView view) {
        this.view = view;
    }

    public final void run() {
        this.view.invalidate();
    }
}
