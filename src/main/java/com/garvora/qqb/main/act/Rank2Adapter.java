/*
 * Feeds the Rank2 list, with one row per entry of activity.items, and hands back images through
 * activity.bitmaps. Each row's bitmap is rendered once, on first display, and cached in the
 * activity's array, so bitmaps must have at least as many slots as items.
 */
package com.garvora.qqb.main.act;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvora.qqb.R;

final class Rank2Adapter extends BaseAdapter {
	final Rank2 activity;
	private Context context;

	public Rank2Adapter(Rank2 rank, Context context) {
		activity = rank;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return activity.items.length;
	}

	@Override
	public final Object getItem(int i) {
		return activity.bitmaps[i];
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(final int i, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.rankitem, parent, false);
		}

		final ImageView img = (ImageView) convertView;
		
		// A null slot means the row has not been rendered yet, so getItem can return null for rows
		// never shown.
		if (activity.bitmaps[i] == null) {
			activity.bitmaps[i] = activity.renderItem(i);
		}

		img.setImageBitmap(activity.bitmaps[i]);
		return img;
	}
}
