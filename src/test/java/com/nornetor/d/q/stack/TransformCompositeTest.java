/*
 * Checks that Vec4Stack keeps a rotation passed to setVertexData before any rotation had been
 * stored, by reading it back through fillVertices into a float[4].
 */
package com.nornetor.d.q.stack;

import static org.junit.Assert.assertArrayEquals;

import com.nornetor.d.q.vecmath.Vector3;

import org.junit.Test;

/** Transforms kept as scale, rotation and translation parts. */
public class TransformCompositeTest
{
	@Test
	public void rotationCopiedInBeforeAnyWasWrittenIsKept()
	{
		Vec4Stack stack = new Vec4Stack();
		float[] rotation = {0, 0, 0.6f, 0.8f};
		stack.setVertexData(1, 1, 1, rotation, 0, 0, 0, 0, 4);
		float[] out = new float[4];
		stack.fillVertices(new Vector3(), out, new Vector3());
		// The tolerance is zero, so the rotation must come back exactly as given.
		assertArrayEquals(rotation, out, 0);
	}
}
