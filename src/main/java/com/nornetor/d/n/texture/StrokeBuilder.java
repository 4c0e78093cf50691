/*
 * Builds triangles for a 2D path and sends them to a TriangleSink. drawStrokeSegments maps each
 * point through two boxes, optionally rotates the result and adds texture coordinates when a
 * rectangle is given. drawStrokeOutline treats the path as closed: computeStrokeVertices fills one
 * JoinGeometry per vertex from its neighbours. The outline then emits join triangles and, for
 * enabled vertices, a two-triangle band to the next vertex, with a texture coordinate that
 * advances along the length.
 */
package com.nornetor.d.n.texture;

import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.vecmath.Vector2;

public abstract class StrokeBuilder {
	// Emits a triangle fan around the first path point.
	public static void drawStrokeSegments (TriangleSink out, float[] path,
			BoundingBox2 from, BoundingBox2 to, BoundingBox2 texCoordRect,
			float rotation) {
		// Emits vertexCount - 2 triangles: src walks from the second point and dest from the
		// third, so 5 points give (0,1,2), (0,2,3), (0,3,4). Fewer than 3 points emit nothing, but
		// the first point is still read, so path needs at least two floats.
		int vertexCount = path.length / 2;
		int end = vertexCount - 2;
		int src = 0;
		int dest = 4;

		float sx0 = path[src++];
		float sy0 = path[src++];
		// Each point keeps its source coordinates and gains a destination: its fraction within
		// from, placed at the same fraction of to.
		float tu0 = from.fractionX(sx0);
		float tv0 = from.fractionY(sy0);
		float dx0 = to.pointAtX(tu0);
		float dy0 = to.pointAtY(tv0);

		float cos4 = 0;
		float sin4 = 0;
		float originX = 0;
		float originY = 0;
		boolean rotate = rotation != 0;
		if (rotate) {
			// rotate around the mapped origin
			float originS = from.fractionX(0);
			float originT = from.fractionY(0);
			originX = to.pointAtX(originS);
			originY = to.pointAtY(originT);

			// rotation goes straight to Math.cos and Math.sin, so it is in radians. Sine and
			// cosine are computed once and reused for every point.
			double theta4 = (double) rotation;
			cos4 = (float) Math.cos(theta4);
			sin4 = (float) Math.sin(theta4);

			float tempX = dx0 - originX;
			float tempY = dy0 - originY;
			// Same rotation as in the loop, with the terms in a different order.
			dx0 = cos4 * tempX + originX - sin4 * tempY;
			dy0 = cos4 * tempY + originY + sin4 * tempX;
		}

		float u0 = 0;
		float v0 = 0;
		// Without a texture rectangle, u0 and v0 stay 0 and are not passed on.
		if (texCoordRect != null) {
			u0 = texCoordRect.pointAtX(tu0);
			v0 = texCoordRect.pointAtY(tv0);
		}

		for (int i = 0; i < end; i++) {
			float sx1 = path[src++];
			float sy1 = path[src++];
			float sx2 = path[dest++];
			float sy2 = path[dest++];

			float tu1 = from.fractionX(sx1);
			float tv1 = from.fractionY(sy1);
			float tu2 = from.fractionX(sx2);
			float tv2 = from.fractionY(sy2);

			float dx1 = to.pointAtX(tu1);
			float dy1 = to.pointAtY(tv1);
			float dx2 = to.pointAtX(tu2);
			float dy2 = to.pointAtY(tv2);

			if (rotate) {
				float tempX = dx1 - originX;
				float tempY = dy1 - originY;
				dx1 = originX + cos4 * tempX - sin4 * tempY;
				dy1 = originY + cos4 * tempY + sin4 * tempX;

				tempX = dx2 - originX;
				tempY = dy2 - originY;
				dx2 = originX + cos4 * tempX - sin4 * tempY;
				dy2 = originY + cos4 * tempY + sin4 * tempX;
			}

			// A texture rectangle maps the same fractions to texture coordinates and selects
			// addQuad with six values per point; otherwise addTriangle gets source and destination
			// only.
			if (texCoordRect != null) {
				float u1 = texCoordRect.pointAtX(tu1);
				float v1 = texCoordRect.pointAtY(tv1);
				float u2 = texCoordRect.pointAtX(tu2);
				float v2 = texCoordRect.pointAtY(tv2);

				out.addQuad(sx0, sy0, dx0, dy0, u0, v0,
						sx1, sy1, dx1, dy1, u1, v1,
						sx2, sy2, dx2, dy2, u2, v2);
			} else {
				out.addTriangle(sx0, sy0, dx0, dy0,
						sx1, sy1, dx1, dy1,
						sx2, sy2, dx2, dy2);
			}
		}
	}

	public static void drawStrokeOutline (TriangleSink out, float[] path,
			float[] d, float width, float miterLimit, float texCoordC) {
		// Closed path: the last vertex pairs with vertex 0, so each vertex gets its own band.
		int vertexCount = path.length / 2;
		JoinGeometry[] joins = computeStrokeVertices(null, path, d, width, miterLimit);
		float c = 0;
		for (int i = 0; i < vertexCount; i++) {
			JoinGeometry s1 = joins[i];
			JoinGeometry s2 = joins[i < vertexCount - 1 ? i + 1 : 0];
			float l;

			// With intersects set, the band length is measured between the pt0 points of this and
			// the next join, and the join triangles give their control points v 1. Otherwise the
			// length is measured between the pt1 points and the control points get v 0.
			if (s1.intersects) {
				l = Vector2.length(s1.pt0X - s2.pt0X, s1.pt0Y - s2.pt0Y);

				out.addTriangle(s1.pt0X, s1.pt0Y, c, 0 + 0, s1.pt1X, s1.pt1Y, c, 1 - 0, s1.ctrl0X, s1.ctrl0Y, c, 1 - 0);
				out.addTriangle(s1.pt0X, s1.pt0Y, c, 0 + 0, s1.ctrl1X, s1.ctrl1Y, c, 1 - 0, s1.pt1X, s1.pt1Y, c, 1 - 0);
			} else {
				l = Vector2.length(s1.pt1X - s2.pt1X, s1.pt1Y - s2.pt1Y);

				out.addTriangle(s1.pt0X, s1.pt0Y, c, 0 + 0, s1.pt1X, s1.pt1Y, c, 1 - 0, s1.ctrl0X, s1.ctrl0Y, c, 0 + 0);
				out.addTriangle(s1.pt0X, s1.pt0Y, c, 0 + 0, s1.ctrl1X, s1.ctrl1Y, c, 0 + 0, s1.pt1X, s1.pt1Y, c, 1 - 0);
			}

			// u advances by length over texCoordC: a 20-unit band with texCoordC 10 runs from c to
			// c + 2. c advances even when the band is skipped.
			float next = c + l / texCoordC;
			// Two triangles link this vertex's outer and edge points to the next vertex's left and
			// right points, with v 1 on the left and outer side and 0 on the right and edge side.
			if (s1.enabled) {
				out.addTriangle(s2.getRightPoint(0), s2.getRightPoint(1), next, 1 - 1,
						s2.getLeftPoint(0), s2.getLeftPoint(1), next, 1 - 0,
						s1.getOuterPoint(0), s1.getOuterPoint(1), c, 1 - 0);

				out.addTriangle(s2.getRightPoint(0), s2.getRightPoint(1), next, 1 - 1,
						s1.getOuterPoint(0), s1.getOuterPoint(1), c, 1 - 0,
						s1.getEdgePoint(0), s1.getEdgePoint(1), c, 1 - 1);
			}

			c = next;
		}
	}

	/**
	 * Reciprocal of the sine of the angle MathUtil.acos returns for the dot product of the two
	 * vectors. An angle whose sine is 0 yields infinity.
	 */
	static float miterScale (float x1, float y1, float x2, float y2) {
		return 1 / (float) Math.sin((float) MathUtil.acos((double) (x1 * x2 + y1 * y2)));
	}

	/**
	 * Reuses buffer when one is given, which must then hold at least vertexCount slots, and
	 * creates only the entries that are null, so repeated calls can skip allocation.
	 */
	static JoinGeometry[] computeStrokeVertices (JoinGeometry[] buffer, float[] path,
			float[] d, float width, float miterLimit) {
		int vertexCount = path.length / 2;
		JoinGeometry[] result;
		if (buffer == null) {
			result = new JoinGeometry[vertexCount];
		} else {
			result = buffer;
		}

		for (int i = 0; i < vertexCount; i++) {
			if (result[i] == null) {
				result[i] = new JoinGeometry();
			}

			int src = i * 2;
			// Neighbours wrap around: for vertex 0 of 4, prev is vertex 3 (offset 6) and next is
			// vertex 1 (offset 2).
			int prev = (i > 0 ? i - 1 : vertexCount - 1) * 2;
			int next = (i < vertexCount - 1 ? i + 1 : 0) * 2;

			// d supplies two values for this vertex and two for the previous one, indexed like
			// path.
			result[i].setSegment(
				path[prev + 0], path[prev + 1],
				path[src + 0], path[src + 1],
				path[next + 0], path[next + 1],
				d[src + 0], d[src + 1],
				d[prev + 0], d[prev + 1],
				width, miterLimit
			);
		}

		return result;
	}
}
