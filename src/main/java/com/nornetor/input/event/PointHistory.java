/*
 * Records a pointer's samples (code, time, x and y) in parallel arrays addressed through a
 * RingIndexer, growing from 256 up to 1024 slots and then overwriting the oldest. addSample tracks
 * the stroke start, the largest distance from it and OR-ed flags; code 16 restarts the stroke and
 * code 32 removes flags. Velocity is computed lazily and cached until addSample or clearHistory
 * sets dirty again.
 */
package com.nornetor.input.event;

import com.nornetor.d.buffer3.RingIndexer;
import com.nornetor.math.MathUtil;

public class PointHistory {
	private int[]		indexes;
	private float[]		positions;
	private long[]		times;
	
	private int			head;
	private float		velocityX;
	private float		velocityY;
	private float 		startX;
	private float 		startY;
	private float		maxDeltaX;
	private float		maxDeltaY;
	private long		startTime;
	private boolean		ended;
	private boolean		locked;
	private int			flags;
	
	private RingIndexer ring;
	
	private boolean		dirty;
	
	/**
	 * The ring rejects when full so that addSample sees -1 from push and can grow the arrays
	 * instead of losing data.
	 */
	public PointHistory() {
		allocate(1 << 8);
		ring = new RingIndexer(indexes.length);
		ring.setRejectWhenFull(true);
		dirty = true;
	}
	
	private void allocate(int size) {
		indexes = new int[size];
		times = new long[size];
		positions = new float[size * 2];
	}
	
	public void addSample(int index, float x, float y, long time, int flags) {
		// 16 starts a new stroke
		if(index == 16) {
			startX = x;
			startY = y;
			maxDeltaX = 0;
			maxDeltaY = 0;
			ended = false;
			
			ring.reset();
			// The start time is kept while flags from an earlier 16 are still set, so overlapping
			// presses share one duration.
			if(this.flags == 0) {
				startTime = time;
			}
			this.flags |= flags;
		} else {
			// 32 removes the given flags
			if(index == 32) {
				this.flags &= ~flags;
			}
			float deltaX = Math.abs(x - startX);
			float deltaY = Math.abs(y - startY);
			if(deltaX > maxDeltaX) {
				maxDeltaX = deltaX;
			}
			if(deltaY > maxDeltaY) {
				maxDeltaY = deltaY;
			}
		}
		
		int pos = ring.push();
		// On rejection the capacity doubles (256, 512, 1024) and the old arrays are copied over;
		// at 1024 rejection is switched off so the retried push overwrites.
		if(pos == -1) {
			int oldSize = ring.getCapacity();
			if(oldSize == (1 << 10)) {
				// stop rejecting, just overwrite the oldest values.
				ring.setRejectWhenFull(false);
			} else {
				int newSize = MathUtil.clampInt(oldSize * 2, 0, (1 << 10));
				
				int[]	oldIndexes = indexes;
				long[]	oldTimes = times;
				float[]	oldPositions = positions;
				allocate(newSize);
				System.arraycopy(oldIndexes, 0, indexes, 0, oldIndexes.length);
				System.arraycopy(oldTimes, 0, times, 0, oldTimes.length);
				System.arraycopy(oldPositions, 0, positions, 0, oldPositions.length);
				ring.configure(newSize, oldSize);
			}
			
			pos = ring.push();
		}
		
		indexes[pos] = index;
		times[pos] = time;
		positions[(pos << 1)] = x;
		positions[(pos << 1) + 1] = y;
		// head keeps the last written slot, so getLastX, getLastIndex and getLastTime still return
		// it after ring.reset until a new sample arrives.
		head = pos;

		dirty = true;
	}
	
	void clearHistory() {
		ring.reset();
		startTime = 0L;
		flags = 0;
		dirty = true;
		ended = false;
		locked = false;
	}
	
	protected void computeVelocity() {
		int numSamples = ring.getSize();

		// Uses at most three samples, summing differences between logical neighbours; for x 30,
		// 20, 10 at times 120, 110, 100 the sums are 20 and 20 ms, giving 1000 per second.
		if(numSamples >= 3) {
			numSamples = 3;
		}

		float		elapsed = 0;
		float		dispX = 0;
		float		dispY = 0;
		for (int i = 0; i < numSamples - 1; i++) {
			int index1 = ring.toPhysicalIndex(i);
			int index2 = ring.toPhysicalIndex(i + 1);
			dispX += positions[(index1 << 1)] - positions[(index2 << 1)];
			dispY += positions[(index1 << 1) + 1] - positions[(index2 << 1) + 1];
			elapsed += (int)(times[index1] - times[index2]);
		}
		// avoid division by zero exceptions
		if(elapsed == 0) {
			// With fewer than two samples or equal times, 50 ms stands in so the division stays
			// finite.
			elapsed = 50;
		}
		
		// NOTE: multiply by 1000 to convert to sec
		velocityX = (dispX * 1000) / elapsed;
		velocityY = (dispY * 1000) / elapsed;
		dirty = false;
	}
	
	public final float getLastX() {
		return positions[(head << 1)];
	}
	
	public final float getLastY() {
		return positions[(head << 1) + 1];
	}
	
	public final float getSampleX(int sampleIndex) {
		int pos = ring.toPhysicalIndex(sampleIndex);
		// An index the ring cannot map falls back to the head sample.
		if(pos == -1) pos = head;
		return positions[(pos << 1)];
	}
	
	public final float getSampleY(int sampleIndex) {
		int pos = ring.toPhysicalIndex(sampleIndex);
		if(pos == -1) pos = head;
		return positions[(pos << 1) + 1];
	}
	
	public final boolean getDisplacement(float[] out) {
		if(ring.getSize() < 2) {
			return false;
		}
		
		int i0 = ring.toPhysicalIndex(0);
		int i1 = ring.toPhysicalIndex(1);
		out[0] = positions[(i0 << 1)] - positions[(i1 << 1)];
		out[1] = positions[(i0 << 1) + 1] - positions[(i1 << 1) + 1];
		return true;
	}
	
	public final int getLastIndex() {
		return indexes[head];
	}
	
	public final long getLastTime() {
		return times[head];
	}
	
	/**
	 * After clearHistory startTime is 0, so this is the raw head time until a 16 sample sets a
	 * start.
	 */
	public final int getDuration() {
		return (int)(times[head] - startTime);
	}

	public float getVelocity(int axis) {
		if(dirty) {
			computeVelocity();
		}
		
		return (axis == 0) ? velocityX : velocityY;
	}
	
	public float getMaxDelta(int axis) {
		return (axis == 0) ? maxDeltaX : maxDeltaY;
	}

	public final void markEnded() {
		ended = true;
	}
	
	public final boolean isEnded() {
		return ended;
	}
	
	public final void setLocked(boolean yes) {
		locked = yes;
	}
	
	public final boolean isLocked() {
		return locked;
	}
}
