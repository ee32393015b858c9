/*
 * Lists every shape from Rank's ShapeParser in a grid and draws each cell into a cached 155x143
 * bitmap through renderItem. Rank2Adapter and Rank2ItemClickListener both receive this activity.
 * When the screen started with request code 100 returns a non-zero result, currentItem is marked
 * checked and the cell at selectedIndex is redrawn. Cached bitmaps are recycled on destroy.
 */
package com.garvora.qqb.main.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import com.garvora.qqb.R;
import com.garvora.qqb.main.BitmapCache;
import com.garvora.qqb.main.Figure;
import com.garvora.qqb.storage.ShapeState;

import java.util.HashMap;

/**
 * 形状条目列表
 */
public class Rank2 extends Activity {

	static ShapeState currentItem;
        public static ShapeState getCurrentItem() {
            return currentItem;
        }
	Rank2Adapter adapter = null;
	private Figure[] records;
	ShapeState[] items;
	Bitmap bitmaps[];
	Paint paint = new Paint();
	int selectedIndex;

	/* 绘制条目图片：背景、缩放后的形状以及完成标记 */
	public final Bitmap renderItem(int position) {
		items[position] = new ShapeState();
		
		items[position].setShape(records[position]);
		Bitmap bitmap = bitmaps[position];
		if( bitmap == null ){
			bitmap = Bitmap.createBitmap(155,143,Bitmap.Config.ARGB_8888 );
			bitmaps[position] = bitmap;
		}
		Canvas canvas = new Canvas(bitmap);
		try{
			// A new Canvas has no saved state, so restore throws IllegalStateException, which the
			// empty catch swallows.
			canvas.restore();
		}catch(Exception e) {
		}
		Bitmap b =BitmapCache.getBitmap( R.drawable.item_1 );
		canvas.drawBitmap(b, 
                    new Rect(0,0,b.getWidth(),b.getHeight()),
                    new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),
                    null);
               b.recycle();
		// 77 and 71 are about half of 155 and 143; the shape is drawn at 0.6 scale with the
		// half-transparent black paint.
		items[position].getShape().drawScaled( canvas, 77, 71, 155,143,0.6f, paint);
		if( items[position].isChecked() ){
		    b=BitmapCache.getBitmap( R.drawable.item_ok );
		    float bw = b.getWidth(), bh = b.getHeight();
		    // Example: a 40x30 mark lands at x=107, y=110, inset by a fifth of its width and a
		    // tenth of its height.
		    canvas.drawBitmap(b, 155-bw*1.2f, 143-bh*1.1f, null );  
                    b.recycle();
		}
		return bitmap;
	}
	 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode == 100 ){
			// Any non-zero result counts, including RESULT_OK (-1); RESULT_CANCELED is 0.
			if( resultCode != 0 ){
				currentItem.markChecked();
				renderItem(  selectedIndex );
				GridView gridView = (GridView) findViewById(R.id.gridView1);
				gridView.invalidate();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemlist);
		paint.setColor(Color.BLACK);
		paint.setAlpha(127);
		paint.setAntiAlias( true );
		HashMap<Integer,Figure> hashMap = Rank.getMainState().shapes;
		if( hashMap == null ){
		    this.finish();
		}
		// records, items and bitmaps share one index, in the map's value iteration order, which
		// renderItem takes as the grid position.
		records = hashMap.values().toArray(new Figure[0] );
		items = new ShapeState[ hashMap.size() ];
		bitmaps = new Bitmap[ hashMap.size() ];
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new Rank2Adapter(this, this);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new Rank2ItemClickListener(this));
	}

	@Override
	protected void onDestroy() {
		if( bitmaps != null ){
			for(Bitmap b: bitmaps ){
				if( b!= null && !b.isRecycled() )
					b.recycle();
			}
			super.onDestroy();
			this.finish();
		}
	}
	
	/* 监控回退按钮 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {	
			this.finish();
		}
        return super.onKeyDown(keyCode, event);
    }
}
