/*
 * Mutable float pair that pieces and figures share and change in place.
 */
package com.garvora.qqb.main;

public final class Point {

	public Point() {
		this(0, 0);
	}

	public Point(final float x, final float y) {
		set(x, y);
	}

	public Point(final Point other) {
		this(other.x, other.y);
	}

	public final void set(final float x, final float y) {
		this.x = x;
		this.y = y;
	}

	public float x;

	public float y;

	@Override
	public final String toString() {
		return String.format("point[x=%s,y=%s]", x, y);
	}
}
