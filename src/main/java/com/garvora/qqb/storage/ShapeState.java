/*
 * Pairs a figure with a completion flag stored as a boolean in the private preferences file
 * "data", keyed by the shape id as text. markChecked commits the value, and isChecked reads false
 * until then. Both need a shape set first.
 */
package com.garvora.qqb.storage;

import android.content.SharedPreferences;

import com.garvora.qqb.main.DisplayHelper;
import com.garvora.qqb.main.Figure;

public final class ShapeState {

	private Figure shape;

	public final Figure getShape() {
		return this.shape;
	}

	public final void setShape(Figure shape) {
		this.shape = shape;
		SharedPreferences sf = DisplayHelper.getInstance().getPreferences("data");
		sf.getBoolean(String.valueOf(shape.shapeId), false);
	}

	public final boolean isChecked() {
		SharedPreferences sf = DisplayHelper.getInstance().getPreferences("data");
		return sf.getBoolean(String.valueOf(this.shape.shapeId), false);
	}

	public final void markChecked() {
		SharedPreferences sf = DisplayHelper.getInstance().getPreferences("data");
		SharedPreferences.Editor e = sf.edit();
		e.putBoolean(String.valueOf(this.shape.shapeId), true);
		e.commit();
	}
}
