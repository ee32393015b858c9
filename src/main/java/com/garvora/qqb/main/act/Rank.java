/*
 * Builds the ranking screen as a FrameLayout that holds a RankView sized to the display, with a
 * 60-pixel ad bar laid over it. It also exposes a static ShapeParser that other screens read.
 */
package com.garvora.qqb.main.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garvora.qqb.R;
import com.garvora.qqb.main.DisplayHelper;
import com.garvora.qqb.main.ShapeParser;
import com.bravator.sdk.widget.ADView;

/**
 * 排名界面
 */

public class Rank extends Activity {
	static ShapeParser mainState = null;

	public static ShapeParser getMainState() {
		return mainState;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//FrameLayout用于叠加容器
		FrameLayout frameLayout = new FrameLayout(this);
		// Full width and 60 pixels high; with no gravity set, the ad sits at the top edge.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 60);
		
		//广告位设置
		ADView adView = new ADView(this);
		adView.Init(getResources().openRawResource(R.raw.wqappsetting));
		
		// 叠加View
		RankView rankView = new RankView(this, this);
		frameLayout.addView(rankView, new ViewGroup.LayoutParams(
				DisplayHelper.getInstance().getWidth(), DisplayHelper.getInstance()
						.getHeight()));
		// Added after the RankView, so FrameLayout draws the ad on top of it.
		frameLayout.addView(adView, lp);
		setContentView(frameLayout);
	}
}
