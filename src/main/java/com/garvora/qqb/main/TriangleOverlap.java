package com.garvora.qqb.main;

/**
 * 计算两个三角形是否相交
 */
public final class TriangleOverlap {

    /**
     * 计算三点次序<br>
     * 1代表[顺时针],2代表[逆时针],0代表[共线]
     */
    private static int orientation(final Point p, final Point q, final Point r) {
        // Sign of the cross product of p→q and p→r. Codes 1 and 2 are separate bits, so callers
        // can OR them.
        final double v = (q.x - p.x) * (r.y - p.y) - (q.y - p.y) * (r.x - p.x);
        return v > 0 ? 1 : (v < 0 ? 2 : 0);
    }

    /**
     * 判断两个三角形是否相交
     */
    public static boolean overlap(Point a1, Point b1, Point c1, Point a2, Point b2, Point c2) {
		// Separating-axis test: the triangles overlap only if no edge of either one splits r0 from
		// r1.
		Point r0[], r1[];  /* vertex position arrays */
    	int i;             /* loop variable */
		r0 = new Point[]{ a1, b1, c1};
		r1 = new Point[]{ a2, b2, c2};
		/* try all edges of r0 as separating axes */
		for (i = 0; i < 3; i++) {
			if (lineSeparates(r0[i], r0[(i+1)%3], r0, r1)) break;
		}
		if (i < 3) return false;
		/* then try all edges of r1 as separating axes */
		for (i = 0; i < 3; i++) {
			if (lineSeparates(r1[i], r1[(i+1)%3], r0, r1)) break;
		}
		if (i < 3) return false;
		return true;
    }

	private static boolean lineSeparates(Point p, Point q, Point[] r0, Point[] r1) {
		int i, d, dir0, dir1, dir;

		dir0 = 0;                    /* init. the per. directions */
		dir1 = 0;                    /* of the two vertex sets */
		for (i = 0; i < 3; i++) {    /* traverse the vertices */
			d = orientation(p, r0[i], q);
			dir0 |= d;               /* collect the permutation */
			d = orientation(p, r1[i], q);
			dir1 |= d;               /* of the two directions */
		}
		// Vertices on the line give 0 and add nothing. So the edge's own endpoints are ignored,
		// and touching along the line still counts as separated.
		if (dir0 >= 3 || dir1 >= 3)
			return false;
		dir = (dir0 | dir1);
		if (dir == 3)                /* the sets lie on opposite sides */
			return true;
		return  false;               /* otherwise the line is not a separator */
	}
}
