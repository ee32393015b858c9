/*
 * Holds a puzzle outline made of closed polygons, each a list of mutable points, together with its
 * bounding box. addComponent puts the same Point objects into a flat list as well, so scale and
 * centerAt move every point in one pass and still change the polygons. After points change,
 * rebuildPaths must run to refresh the cached paths that draw uses. drawScaled instead transforms
 * coordinates while drawing and leaves the points untouched.
 */
package com.garvora.qqb.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 图形定义
 */
public final class Figure implements Cloneable {

	public int shapeId;
	public Vector components; // 存放组件的向量，随读即用
	/**
	 * Shares Point objects with components rather than holding copies.
	 */
	public Vector allPoints; // 图形所有点的集合
	public float top; // 边界
	public float left;
	public float right;
	public float bottom;
	public int componentCount;
	private float scale;
	private Vector paths; // 存放组件的paths

	public Figure() {
		this.components = new Vector();
		this.allPoints = new Vector();
		this.paths = new Vector();
	}

	/**
	 * Clones shallowly, then replaces both point lists with fresh Point copies so the copy can be
	 * moved without touching this figure. rebuildPaths gives the copy its own path vector.
	 */
	public final Figure copy() {
		Figure fig = null;
		try {
			fig = (Figure) super.clone();
		} catch (CloneNotSupportedException e) {
			return fig;
		}
		fig.components = new Vector();
		fig.allPoints = new Vector();
		Enumeration e = this.components.elements();
		while (e.hasMoreElements()) {
			Vector v = new Vector();
			Enumeration e1 = ((Vector) e.nextElement()).elements();
			while (e1.hasMoreElements()) {
				Point p = (Point) e1.nextElement();
				v.add(new Point(p));
			}
			fig.addComponent(v);
		}
		fig.rebuildPaths();
		return fig;
	}

	/**
	 * Scales about the origin, not the figure's center: (10, 20) at scale 2 becomes (20, 40), and
	 * the bounds move the same way.
	 */
	public final void scale(float scale) {
		this.scale = scale;
		Enumeration e = this.allPoints.elements();
		while (e.hasMoreElements()) {
            Point p = (Point) e.nextElement();
            p.x *= scale;
            p.y *= scale;
        }
		this.left *= scale;
		this.top *= scale;
		this.right *= scale;
		this.bottom *= scale;
		this.rebuildPaths();
	}

	/**
	 * Example: display width 320, left 10, right 110 gives width 100 and offsetX (320 - 100) / 2 -
	 * 10 = 100, so the box moves to 110..210.
	 */
	public final void centerAt(int displayWidth, int displayHeight) {
		float fWidth = this.right - this.left;
		float fHeight = this.bottom - this.top;
		float offsetX = (displayWidth - fWidth) / 2 - this.left;
		float offsetY = (displayHeight - fHeight) / 2 - this.top;
        Enumeration e = this.allPoints.elements();
        while (e.hasMoreElements()) {
            Point p = (Point) e.nextElement();
            p.x += offsetX;
            p.y += offsetY;
        }
		this.right += offsetX;
		this.left += offsetX;
		this.top += offsetY;
		this.bottom += offsetY;
		this.rebuildPaths();
	}

	/**
	 * Example: a 480x800 display with scale 0.5 gives factor min(480, 800) * 0.5 / 320 = 0.75.
	 * offsetX reduces to left - scaledWidth / 2 - scaledLeft, so left and top are the point the
	 * scaled box is centered on, not its corner.
	 */
	public final void drawScaled(Canvas canvas, float left, float top, float displayWidth, float displayHeight, float scale, Paint paint) {
		float factor = Math.min(displayWidth, displayHeight) * scale / 320.0F;
		float fLeft = this.left * factor;
		float fTop = this.top * factor;
		float fRight = this.right * factor;
		float fBottom = this.bottom * factor;
		float fWidth = fRight - fLeft;
		float fHeight = fBottom - fTop;
		float offsetX = (displayWidth - fWidth) / 2.0F - fLeft + (left - displayWidth / 2.0F);
		float offsetY = (displayHeight - fHeight) / 2.0F - fTop + (top - displayHeight / 2.0F);
        Path p = new Path();
        Enumeration e = this.components.elements();
        while (e.hasMoreElements()) {
            Vector v = (Vector) e.nextElement();
            p.reset();
            Point t = (Point) v.elementAt(0);
            p.moveTo(t.x * factor + offsetX,
                    t.y * factor + offsetY);
            for (int i = 1; i < v.size(); i++) {
                Point o = (Point) v.elementAt(i);
                p.lineTo(o.x * factor + offsetX, o.y
                        * factor + offsetY);
            }
            // Closes each polygon back to its first point. A component with no points fails at
            // elementAt(0).
            t = (Point) v.elementAt(0);
            p.lineTo(t.x * factor + offsetX,
                    t.y * factor + offsetY);
            canvas.drawPath(p, paint);
        }
	}

	public final void draw(Canvas canvas, Paint paint) {
        Enumeration e = this.paths.elements();
        while (e.hasMoreElements()) {
            Path p = (Path) e.nextElement();
            canvas.drawPath(p, paint);
        }
	}

	public final void addComponent(Vector ps) {
		this.components.add(ps);
		this.allPoints.addAll(ps);
	}

	/**
	 * 判断图形的某个组件是否包含所有给定的点
	 */
	public final boolean containsAny(Point[] points) {
	    // Returns true only when one single component covers every given point, so points spread
	    // across components do not match. An empty points array matches any existing component,
	    // and a figure with no components returns false.
	    for (int j = 0; j < this.components.size(); j++) {
	        Vector v = (Vector) this.components.elementAt(j);
	        boolean result = true;
	        for (Point t : points) {
	            boolean flag = false;
	            Point polygon[] = (Point[]) v
	                    .toArray(new Point[0]);
	            // 与某个顶点足够接近
	            for (Point p : polygon) {
                    if (Math.hypot(
                            p.x - t.x,
                            p.y - t.y) < 2.0D) {
                        flag = true;
                        break;
                    }
                }
	            // 落在某条边附近
	            if (!flag) {
	                // The point must lie inside the edge's bounding box grown by 10, and the
	                // absolute cross product must be under 1000. That cross product equals the
	                // distance to the line times the edge length, so an edge of length 100 allows
	                // a distance just under 10.
	                int preIndex = polygon.length - 1;
	                for (int k = 0; k < polygon.length; preIndex = k++) {
	                    Point prev = polygon[preIndex];
	                    Point q = polygon[k];
	                    double max_x;
	                    double min_x;
	                    double max_y;
	                    double min_y;
	                    if (prev.x > q.x)
	                        max_x = prev.x;
	                    else
	                        max_x = q.x;
	                    if (prev.x < q.x)
	                        min_x = prev.x;
	                    else
	                        min_x = q.x;
	                    if (prev.y > q.y)
	                        max_y = prev.y;
	                    else
	                        max_y = q.y;
	                    if (prev.y < q.y)
	                        min_y = prev.y;
	                    else
	                        min_y = q.y;
	                    if (t.x >= min_x - 10D && t.x <= max_x + 10D && t.y >= min_y - 10D && t.y <= 10D + max_y) {
	                        if (Math.abs((t.x - q.x) * (prev.y - q.y) - (prev.x - q.x) * (t.y - q.y)) < 1000D) {
	                            flag = true;
	                            break;
	                        }
	                    }
	                }
	            }
	            // 射线法判断是否在多边形内
	            if (!flag) {
	                // Even-odd ray casting: flag is still false here, and each edge crossing to
	                // the right of the point toggles it. The half-open y test skips horizontal
	                // edges, so the division never sees a zero denominator.
	                int preIndex1 = polygon.length - 1;
	                for (int i1 = 0; i1 < polygon.length; preIndex1 = i1++) {
	                    if ((polygon[i1].y <= t.y && t.y < polygon[preIndex1].y
	                            || polygon[preIndex1].y <= t.y && t.y < polygon[i1].y)
	                            && t.x < (polygon[preIndex1].x - polygon[i1].x) * (t.y - polygon[i1].y)
	                                    / (polygon[preIndex1].y - polygon[i1].y) + polygon[i1].x) {
	                        flag = !flag;
	                    }
	                }
	            }
	            if (!flag) {
	                result = false;
	                break;
	            }
	        }

	        if(result) return true;
	    }
        return false;
	}

	/**
	 * Assigns a new vector rather than clearing the old one, so a vector a shallow clone still
	 * shares is left unchanged.
	 */
	public final void rebuildPaths() {
		this.paths = new Vector();
        Enumeration e = this.components.elements();
        while (e.hasMoreElements()) {
            Path p = new Path();
            Vector v = (Vector) e.nextElement();
            Point t = (Point) v.elementAt(0);
            p.moveTo(t.x, t.y);
            for (int i = 1; i < v.size(); i++) {
                Point t1 = (Point) v.elementAt(i);
                p.lineTo(t1.x, t1.y);
            }
            t = (Point) v.elementAt(0);
            p.lineTo(t.x, t.y);
            this.paths.add(p);
        }
	}

	@Override
	public final Object clone() {
		return copy();
	}
}
