/*
 * Shows the game in a full-screen GameView, interrupts its thread on destroy, and needs two back
 * presses to close.
 */
package com.garvora.qqb.main.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.garvora.qqb.R;

/**
 * 游戏界面
 */
public class Game extends Activity {

	GameView gameView;

	long lastBackPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameView = new GameView(this, this);
		setContentView(gameView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the view's render thread; clearInterrupt then clears this thread's own flag.
		gameView.thread.interrupt();
		GameView.clearInterrupt();
		finish();
	}

	//两秒内连续按两次返回键才关闭界面，第一次只提示
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentBackPressTime = System.currentTimeMillis();
			// lastBackPressTime starts at 0, so the first press always shows the hint; a press at
			// 11500 ms after one at 10000 ms gives 1500, which is not over 2000, so it reaches
			// super.
			if (currentBackPressTime - lastBackPressTime > 2000) {
				Toast.makeText(this, R.string.towsBack, Toast.LENGTH_SHORT)
						.show();
				lastBackPressTime = currentBackPressTime;
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
