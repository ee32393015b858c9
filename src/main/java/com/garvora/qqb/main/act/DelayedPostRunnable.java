/*
 * Waits about one second on a background thread by counting the view's waitTicks up to ten, then
 * posts the callback to the view's Handler.
 */
package com.garvora.qqb.main.act;

final class DelayedPostRunnable implements Runnable {
    final GameView view;
    private final Runnable callback;

    DelayedPostRunnable(final GameView view, final Runnable callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void run() {
        while (this.view.waitTicks++ < 10) {
            try {
                // Each pass sleeps 100 ms; loadLevel resets waitTicks to 0, so the loop usually
                // makes ten passes. An interrupt is swallowed and the loop continues.
                Thread.sleep(100L);
            } catch (InterruptedException consumed) {
            }
        }

        this.view.handler.post(this.callback);
    }
}
