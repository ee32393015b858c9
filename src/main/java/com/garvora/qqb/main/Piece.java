/*
 * Models one puzzle piece as a center point plus outline offsets built from its type, rotation and
 * mirror state, with vertices holding center plus offset. The constructor, flip and setRotation
 * rebuild the offsets and bounds, while moveTo only shifts vertices. As a result, outline and
 * bounds stay relative to the center. The corner array shares Point objects with vertices, so
 * drawing follows every update. contains, intersects and keepInside read the absolute vertices or
 * the relative bounds.
 */
package com.garvora.qqb.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 拼图块描述
 */
public final class Piece {

	public boolean placed; // 是否已放入图形
	public final byte type; // 拼图块类型
	public Point[] vertices; // 各个角坐标
	private int color; // 颜色
	private Point anchor; // 上一次的中心点
	public double rotation; // 旋转角度
	private Point[] corners; // 绘制轮廓用的角点
	private RectF bounds; // 边界
	private Bitmap[] bitmaps = new Bitmap[2]; // 图片数组，分2种，一种正常，一种翻转后
	private boolean mirrored; // 是否被翻转
	public Point center; // 中心点
	/**
	 * Replaced in the static block by 57 times the scaled density, e.g. 114 at density 2.
	 */
	public static float unitSize = 57.0F; // 拼图块边长的基本单位

	private static Point scratchU = new Point();
	private static Point scratchV = new Point();
	private static Point scratchW = new Point();

	private static double dot(Point a, Point b) {
		return a.x * b.x + a.y * b.y;
	}

	/**
	 * Barycentric test with u = r - p and v = q - p: s and t are the weights of (x, y) - p along u
	 * and v, solved from dot products. Returns -1 when either weight leaves [0, 1], otherwise s +
	 * t. The shared scratch points are guarded by the class lock.
	 */
	private static double pointInTriangleWeight(Point p, Point q, Point r,
			float x, float y) {
		synchronized (Piece.class) {
			scratchU.set(r.x - p.x, r.y - p.y);
			scratchV.set(q.x - p.x, q.y - p.y);
			scratchW.set(x - p.x, y - p.y);
			double uu = dot(scratchU, scratchU);
			double uv = dot(scratchU, scratchV);
			double uw = dot(scratchU, scratchW);
			double vv = dot(scratchV, scratchV);
			double vw = dot(scratchV, scratchW);
			double d = 1 / (uu * vv - uv * uv);
			double s = (vv * uw - uv * vw) * d;
			if (s < 0.0 || s > 1) {
				return -1;
			}
			double t = (uu * vw - uv * uw) * d;
			if (t < 0.0 || t > 1) {
				return -1;
			}
			return s + t;
		}
	}

	private static Point zeroPoint(Point point) {
		if (point == null)
			point = new Point(0, 0);
		else
			point.set(0, 0);
		return point;
	}

	private static Point polarPoint(Point point, double angle, double r) {
		if (point == null) {
			point = new Point();
		}
		point.x = (float) (Math.cos(Math.toRadians(angle)) * r);
		point.y = (float) (Math.sin(Math.toRadians(angle)) * r);
		return point;
	}

	/**
	 * Returns offsets from the center and reuses the given array and its Points when the array is
	 * large enough. For types 0 to 2, points 0 and 2 lie opposite each other on a circle around
	 * the origin, so the angle at point 1 is right. Their legs are unitSize, unitSize*sqrt2 and
	 * 2*unitSize. Indices past 2 are extra points that intersects(Figure) also tests.
	 */
	private Point[] buildOutline(Point points[], byte type, double angle) {
		switch (type) {
		case 0:
			final double side = unitSize * Math.cos(Math.toRadians(45d));
			if (points == null || points.length < 6) {
				points = new Point[6];
			}
			// p1
			points[0] = polarPoint(points[0], 45 + angle, side);
			// p2
			points[1] = polarPoint(points[1], 135 + angle, side);
			// p3
			points[2] = polarPoint(points[2], 225 + angle, side);
			// 原点
			points[3] = zeroPoint(points[3]);
			// p6
			points[4] = polarPoint(points[4], 90 + angle, side / 2);
			// p8
			points[5] = polarPoint(points[5], 180 + angle, side / 2);
			break;
		case 1:
			final double r = unitSize;
			if (points == null || points.length < 6) {
				points = new Point[6];
			}
			// p1
			points[0] = polarPoint(points[0], 45 + angle, r);
			// p2
			points[1] = polarPoint(points[1], 135 + angle, r);
			// p3
			points[2] = polarPoint(points[2], 225 + angle, r);
			// 原点
			points[3] = zeroPoint(points[3]);
			// p6
			final double r2 = unitSize * Math.cos(Math.toRadians(45d));
			points[4] = polarPoint(points[4], 90 + angle, r2);
			// p8
			points[5] = polarPoint(points[5], 180 + angle, r2);
			break;
		case 2:
			final double r3 = 2 * unitSize
					* Math.cos(Math.toRadians(45d));
			if (points == null || points.length < 9) {
				points = new Point[9];
			}
			// p1
			points[0] = polarPoint(points[0], 45 + angle, r3);
			// p2
			points[1] = polarPoint(points[1], 135 + angle, r3);
			// p3
			points[2] = polarPoint(points[2], 225 + angle, r3);
			// 原点
			points[3] = zeroPoint(points[3]);

			// 5个跑到菱形的点
			// 原点到菱形上第1个点的距离
			final double dist = r3 / 2;
			// p4
			points[4] = polarPoint(points[4], 45 + angle, dist);
			// p5
			points[5] = polarPoint(points[5], 135 + angle, dist);
			// p6
			points[6] = polarPoint(points[6], 225 + angle, dist);
			// p7
			points[7] = polarPoint(points[7], 90 + angle, unitSize);
			// p8
			points[8] = polarPoint(points[8], 180 + angle, unitSize);
			break;
		// Four points at equal radius 90 degrees apart form a square: with unitSize 57 the radius
		// is about 40.3 and each side is 57.
		case 3:
			final double r4 = unitSize
					* Math.cos(Math.toRadians(45d));
			if (points == null || points.length < 4) {
				points = new Point[4];
			}
			// p1
			points[0] = polarPoint(points[0], 45 + angle, r4);
			// p2
			points[1] = polarPoint(points[1], 135 + angle, r4);
			// p3
			points[2] = polarPoint(points[2], 225 + angle, r4);
			// p6
			points[3] = polarPoint(points[3], 315 + angle, r4);
			break;
		// p1 and p3 are opposite at half a unit, and p4 is p2 turned 180 degrees at the same
		// radius, so the shape is a parallelogram centered on the origin. Only this case reads
		// mirrored, which changes the angle of p2 and p4.
		case 4:
			if (points == null || points.length < 4) {
				points = new Point[4];
			}
			final double tan045 = Math.toDegrees(0.5d);
			double angleC2;
			if (mirrored) {
				angleC2 = tan045 - 2;
			} else {
				angleC2 = 2 * 91 - tan045;
			}
            // p1
			points[0] = polarPoint(points[0], 90 + angle, unitSize / 2);
			// p2
			points[1] = polarPoint(points[1],
					angleC2 + angle, Math.hypot(unitSize, unitSize / 2));
			// p3
			points[2] = polarPoint(points[2], 270 + angle, unitSize / 2);
			// p4
			points[3] = polarPoint(
					points[3], angleC2 + 180 + angle, Math.hypot(unitSize,
							unitSize / 2));
			break;
		}
		return points;
	}

	public Piece(byte type, float x, float y, double rotation, int color, Bitmap b1, Bitmap b2) {
		this.type = type;
		this.rotation = rotation;
		this.center = new Point(x, y);
		this.color = color;
		bitmaps[0] = b1;
		bitmaps[1] = b2;
		init();
	}

	/**
	 * 判断一个点否在一个三角形内.
	 */
	private static boolean pointInTriangle(Point p, Point q, Point r, float x,
			float y) {
		synchronized (Piece.class) {
			double bc = pointInTriangleWeight(p, q, r, x, y);
			if (bc == -1) {
				return false;
			}
			return bc <= 1;
		}
	}

	/**
	 * Corners take the same Point objects as the first three vertices (types 0 to 2) or the first
	 * four (types 3 and 4), so vertex updates move the drawn outline too. An unknown type leaves
	 * corners null.
	 */
	private void init() {
		mirrored = false;
		anchor = new Point(center.x, center.y);
		outline = buildOutline(null, type, rotation);
		updateBounds();
		vertices = new Point[outline.length];
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = new Point(center.x + outline[i].x, center.y + outline[i].y);
		}
        if (corners != null) {
            return;
        }
        int i = 0;
        switch (type) {
        case 0:
        case 1:
        case 2:
            break;
        case 3:
        case 4:
            corners = new Point[4];
            corners[i] = vertices[i];
            i++;
            break;
        default:
            return;
        }
        if (corners == null) {
            corners = new Point[3];
        }
        corners[i] = vertices[i];
        corners[i + 1] = vertices[i + 1];
        corners[i + 2] = vertices[i + 2];
	}

	/**
	 * Mutates the vertex Points in place, which keeps the shared corner references valid.
	 */
	private void updateVertices() {
		for (int i = 0; i < vertices.length; i++) {
			vertices[i].set(center.x + outline[i].x, center.y + outline[i].y);
		}
	}

	/**
	 * Taken from the outline offsets, so the bounds are relative to the center and change only
	 * when the outline is rebuilt.
	 */
	private void updateBounds() {
		if (bounds == null)
			bounds = new RectF();
		bounds.top = Float.MAX_VALUE;
		bounds.left = Float.MAX_VALUE;
		bounds.bottom = Float.MIN_VALUE;
		bounds.right = Float.MIN_VALUE;
		for (int i = 0; i < outline.length; i++) {
			if (bounds.top > outline[i].y) {
				bounds.top = outline[i].y;
			}
			if (bounds.bottom < outline[i].y) {
				bounds.bottom = outline[i].y;
			}
			if (bounds.left > outline[i].x) {
				bounds.left = outline[i].x;
			}
			if (bounds.right < outline[i].x) {
				bounds.right = outline[i].x;
			}
		}
	}

	/**
	 * 翻转
	 */
	public final void flip() {
		this.mirrored = !this.mirrored;
		outline = buildOutline(outline, type, rotation);
		updateBounds();
		updateVertices();
	}

	/**
	 * 设置角度
	 */
	public final void setRotation(double r) {
		// Adding 360 before the modulo maps -30 to 330 and 400 to 40. Values below -360 stay
		// negative.
		rotation = r;
		rotation += 360;
		rotation %= 360;
		outline = buildOutline(outline, type, rotation);
		updateBounds();
		updateVertices();
	}

	/**
	 * 尽量保证图形不会飞出
	 */
	public final void keepInside(float left, float top, RectF clip) {
		// left and top are the proposed center, and any overshoot is subtracted. Example:
		// bounds.left -40, proposed x 30 and clip.left 0 give xDiff -10 and a center of 40, which
		// puts the left edge at 0. The left and top sides are checked before the right and bottom
		// sides.
		float xDiff = 0, yDiff = 0;
		if (this.bounds.left + left < clip.left) {
			xDiff = ((this.bounds.left + left) - clip.left);
		} else if (this.bounds.right + left > clip.right) {
			xDiff = ((this.bounds.right + left) - clip.right);
		}
		if (this.bounds.top + top < clip.top) {
			yDiff = ((this.bounds.top + top) - clip.top);
		} else if (this.bounds.bottom + top > clip.bottom) {
			yDiff = ((this.bounds.bottom + top) - clip.bottom);
		}
		moveTo(left - xDiff, top - yDiff);
	}

	/**
	 * Without a bitmap for the current mirror state, fills the corner polygon in the piece color
	 * and then restores the paint's color. Otherwise the matrix puts the bitmap's middle on the
	 * center and rotates it about that middle.
	 */
	public final void draw(Canvas canvas, Paint paint) {
		Bitmap bitmap = null;
		if (bitmaps[mirrored ? 1 : 0] == null) {
			Path path = new Path();
			paint.setAntiAlias(true);
			int oldColor = paint.getColor();
			paint.setColor(color);
			int i = 0;
			path.moveTo(corners[i].x, corners[i++].y);
			switch (type) {
			case 3:
			case 4:
				// 四边形多画一条边后继续
				path.lineTo(corners[i].x, corners[i++].y);
			case 0:
			case 1:
			case 2:
				path.lineTo(corners[i].x, corners[i++].y);
				path.lineTo(corners[i].x, corners[i].y);
				break;
			default:
				break;
			}
			canvas.drawPath(path, paint);
			paint.setColor(oldColor);
		} else {
			bitmap = bitmaps[mirrored ? 1 : 0];
			Matrix matrix = new Matrix();
			matrix.preTranslate(center.x - (float) bitmap.getWidth() / 2, center.y
					- (float) bitmap.getHeight() / 2);
			matrix.preRotate((float) rotation, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			paint.setAntiAlias(true);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	/**
	 * Quadrilaterals are split along the 0-2 diagonal. Triangles use vertices 0 to 2 only, so the
	 * extra outline points are ignored here.
	 */
	public final boolean contains(float x, float y) {
		switch (type) {
		case 0:
		case 1:
		case 2:
			return pointInTriangle(vertices[0], vertices[1], vertices[2],
					x, y);
		case 3:
		case 4:
			return pointInTriangle(vertices[0], vertices[1], vertices[2],
					x, y)
					|| pointInTriangle(vertices[0], vertices[2], vertices[3],
							x, y);
		default:
			return false;
		}
	}

	/**
	 * Tests every pair of sub-triangles, with quadrilaterals split into (0,1,2) and (0,2,3). That
	 * makes four checks for two quadrilaterals and one for two triangles. An unknown type on
	 * either piece returns false.
	 */
	public final boolean intersects(Piece piece) {
		// 对方为四边形时，先检查它的第二个三角形
		switch (piece.type) {
		case 0:
		case 1:
		case 2:
			break;
		case 3:
		case 4:
			switch (type) {
			case 0:
			case 1:
			case 2:
				break;
			case 3:
			case 4:
				if (TriangleOverlap.overlap(piece.vertices[0], piece.vertices[2], piece.vertices[3], vertices[0], vertices[2], vertices[3])) {
					return true;
				}
				break;
			default:
				return false;
			}
            if (TriangleOverlap.overlap(piece.vertices[0], piece.vertices[2], piece.vertices[3], vertices[0], vertices[1], vertices[2])) {
                return true;
            }
			break;
		default:
		    return false;
		}
        switch (type) {
        case 0:
        case 1:
        case 2:
            break;
        case 3:
        case 4:
            if (TriangleOverlap.overlap(piece.vertices[0], piece.vertices[1], piece.vertices[2], vertices[0], vertices[2], vertices[3])) {
                return true;
            }
            break;
        default:
            return false;
        }
		if (TriangleOverlap.overlap(piece.vertices[0], piece.vertices[1], piece.vertices[2], vertices[0], vertices[1], vertices[2])) {
            return true;
        }
        return false;
	}

	/**
	 * Every vertex, including the extra outline points, must fall within one single component.
	 */
	public final boolean intersects(Figure f) {
		return f.containsAny(vertices);
	}

	public Point[] outline;

	/**
	 * Rebuilds vertices from the unchanged offsets. The bounds need no update because they are
	 * relative to the center.
	 */
	public final void moveTo(float x, float y) {
		center.set(x, y);
		if (!center.equals(anchor)) {
			anchor.set(center.x, center.y);
			updateVertices();
		}
	}

	@Override
	public final String toString() {
		StringBuffer builder = new StringBuffer();
		builder.append(String.format("中心点:%.1f,%.1f\r\n", center.x, center.y));
		for (int i = 0; i < vertices.length; i++) {
			builder.append(String.format("类型[%d] 点[%d]:%.1f,%.1f\r\n", type, (i + 1), vertices[i].x, vertices[i].y));
		}
		return builder.toString();
	}

	static {
		// Runs on first use of the class, so DisplayHelper.init must already have stored the
		// metrics.
		unitSize = DisplayHelper.getInstance().getScaledDensity() * 57;
	}
}
