/*
 * Lets a posted task invalidate the RankView on the handler's thread.
 */
package com.garvora.qqb.main.act;

final class RedrawTask implements Runnable {

    final RankView view;

    RedrawTask(RankView rankView) {
        view = rankView;
    }

    @Override
    public final void run() {
        view.invalidate();
    }
}
