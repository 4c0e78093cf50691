/*
 * Checks the stroke math of PointHistory, where a first argument of 16 begins a stroke and 0
 * continues it. Velocities are per second. getSampleX counts back from the newest sample, and a
 * long stroke keeps its old samples addressable.
 */
package com.nornetor.input.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Touch strokes: samples give the fling velocity, the drag distance and the stroke time. */
public class PointHistoryTest
{
	@Test
	public void velocityFromTheLatestSamples()
	{
		PointHistory h = new PointHistory();
		h.addSample(16, 0, 0, 1000, 0);
		h.addSample(0, 10, 0, 1020, 0);
		h.addSample(0, 30, 5, 1040, 0);
		// From the first sample to the last, x moves 30 in 40 ms, which is 750 per second; y moves
		// 5, which gives 125.
		assertEquals(750, h.getVelocity(0), 1e-3f);
		assertEquals(125, h.getVelocity(1), 1e-3f);
		// The farthest x gets from the stroke's start is 30.
		assertEquals(30, h.getMaxDelta(0), 0);
		assertEquals(40, h.getDuration());
		float[] d = new float[2];
		// The last move, from (10,0) to (30,5), is (20,5).
		assertTrue(h.getDisplacement(d));
		assertArrayEquals(new float[] { 20, 5 }, d, 0);
		// Index 1 is one sample back from the newest one, at x 10.
		assertEquals(10, h.getSampleX(1), 0);

		PointHistory still = new PointHistory();
		still.addSample(16, 4, 4, 5, 0);
		// A single sample spans no time, so the velocity is 0 and there is no displacement.
		assertEquals(0, still.getVelocity(0), 0);
		assertFalse(still.getDisplacement(d));
	}

	@Test
	public void aNewStrokeRestartsAndLongStrokesKeepTheirSamples()
	{
		PointHistory h = new PointHistory();
		h.addSample(16, 0, 0, 0, 0);
		for (int i = 1; i < 600; i++)
			h.addSample(0, i, 0, i, 0);
		assertEquals(599, h.getLastX(), 0);
		// With 600 samples, index 599 reaches back to the first (x 0), and index 299 is 599-299 =
		// 300.
		assertEquals(0, h.getSampleX(599), 0);
		assertEquals(300, h.getSampleX(299), 0);
		for (int i = 600; i < 1100; i++)
			h.addSample(0, i, 0, i, 0);
		assertEquals(1099, h.getSampleX(0), 0);
		// After 1100 samples, index 1023 still holds 1099-1023 = 76, so at least 1024 samples are
		// kept.
		assertEquals(76, h.getSampleX(1023), 0);

		// The 16 restarts the stroke, so extent and duration cover only the last two samples: 2
		// and 10 ms.
		h.addSample(16, 50, 50, 2000, 0);
		h.addSample(0, 52, 50, 2010, 0);
		assertEquals(2, h.getMaxDelta(0), 0);
		assertEquals(10, h.getDuration());
	}
}
