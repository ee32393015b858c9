/*
 * Ends the game screen with result code 1 once the delayed win callback runs.
 */
package com.garvora.qqb.main.act;

final class FinishRunnable implements Runnable {
    final GameView view;

    FinishRunnable(final GameView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.activity.setResult(1);
        this.view.activity.finish();
    }
}
