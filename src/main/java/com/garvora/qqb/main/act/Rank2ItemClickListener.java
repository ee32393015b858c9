/*
 * Handles a tap on a Rank2 list entry. It records the chosen index and entry, starts the Game
 * activity for a result, and plays the selection sound.
 */
package com.garvora.qqb.main.act;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.media.sound.SoundManager;
import com.garvora.qqb.R;
import com.garvora.qqb.storage.ShapeState;

final class Rank2ItemClickListener implements AdapterView.OnItemClickListener {

	final Rank2 activity;

	Rank2ItemClickListener(Rank2 rank) {
		activity = rank;
	}

	@Override
	public final void onItemClick(AdapterView av, View v, int index, long id) {
		final ShapeState[] items = activity.items;
		activity.selectedIndex = index;
		// Rank2.currentItem is static and is set before the launch below.
		Rank2.currentItem = items[index];
		final Intent intent = new Intent(activity, Game.class);

		// Request code 100 is what a result handler in Rank2 would match.
		activity.startActivityForResult(intent, 100);
		

		SoundManager.getInstance().playSound(R.raw.m_choserank);
	}
}
