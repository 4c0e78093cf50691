package com.nornetor.d.n.texture;

/**
 * Receives the triangles that the stroke builders emit: each vertex is a position followed by
 * its extra values (two for the short form, four for the long form).
 */
public interface TriangleSink {

	void addTriangle(float x0, float y0, float a0, float b0,
			float x1, float y1, float a1, float b1,
			float x2, float y2, float a2, float b2);

	void addQuad(float x0, float y0, float a0, float b0, float c0, float d0,
			float x1, float y1, float a1, float b1, float c1, float d1,
			float x2, float y2, float a2, float b2, float c2, float d2);
}
