/*
 * A level whose value is graded against ascending thresholds; the number of thresholds sets the
 * star count, and defaultThresholds supplies them when none are set. Integer.MIN_VALUE marks that
 * no value has been stored. setValue raises the result to the segment reached and never lowers it,
 * and mergeBest keeps the larger value. Save data adds a tagged value after the base data.
 */
package com.nornetor.d.game;

import com.nornetor.core.persist.SaveIO;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.arrays.ArrayUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StepValue extends Level {
	private int value = Integer.MIN_VALUE;
	private int[] thresholds;
	private String name;

	public StepValue(int pager, ElementCounter counter) {
		super(pager, counter);
	}

	public StepValue(StepValue other) {
		super(other);
		this.value = other.value;
		this.thresholds = (int[]) ArrayUtils.cloneArray(other.thresholds);
		this.name = other.name;
	}

	@Override
	public Object copy() {
		return new StepValue(this);
	}

	@Override
	public int getStars() {
		// Loads the default thresholds first, so the star count is set before it is read.
		getThresholds();
		return super.getStars();
	}

	public void setThresholds(int[] scoreGrades) {
		thresholds = scoreGrades;
		if (scoreGrades == null) {
			setStars(0);
		} else {
			setStars(scoreGrades.length);
		}
	}

	public final void setThresholdAt(int index, int threshold) {
		getThresholds()[index] = threshold;
	}

	public final int thresholdAt(int index) {
		return getThresholds()[index];
	}

	protected final int[] getThresholds() {
		if (thresholds == null) {
			setThresholds(defaultThresholds());
		}
		return thresholds;
	}

	/**
	 * Walks the thresholds while the value reaches them. With 100, 200 and 300 and a value of 250,
	 * two are passed and the walk stops at 300 with a lower bound of 200, so progress is 0.5 and
	 * the result is 1. A value of 50 gives -1 with progress 0.5; 300 or more gives 2 with progress
	 * 0.
	 */
	public final int sample(int value, float[] progress) {
		int level = -1;
		float t = 0;
		if (value != Integer.MIN_VALUE) {
			int[] thresholds = getThresholds();
			if (thresholds != null) {
				int i = 0;
				int passed = 0;
				while (i < thresholds.length) {
					int threshold = thresholds[i];
					if (threshold != Integer.MAX_VALUE - 1
							&& value >= threshold) {
						passed++;
						i++;
						continue;
					}
					int lower;
					if (i == 0) {
						lower = 0;
					} else {
						lower = thresholds[i - 1];
					}
					t = (float) (value - lower) / (threshold - lower);
					break;
				}
				if (passed > 0) {
					level = passed - 1;
				}
			}
		}
		if (progress != null) {
			progress[0] = t;
		}
		return level;
	}

	public final int segmentOf(int value) {
		return sample(value, null);
	}

	public void setValue(int value) {
		this.value = value;
		if (value != Integer.MIN_VALUE) {
			int seg = segmentOf(value);
			if (seg > getResult()) {
				setResult(seg);
			}
		}
	}

	public final int getValue() {
		return value;
	}

	protected boolean advanceIfUnset() {
		if (getResult() == -1) {
			// setValue may raise the result first, and setResult then puts it at 0.
			setValue(0);
			setResult(0);
			return true;
		}
		return false;
	}

	public final String getDisplayName() {
		return name;
	}

	@Override
	public boolean hasResult() {
		// Storing a value alone is enough to count as having a result.
		return super.hasResult() || value != Integer.MIN_VALUE;
	}

	protected int[] defaultThresholds() {
		return null;
	}

	@Override
	public void writeData(DataOutput data) throws IOException {
		super.writeData(data);
		SaveIO.writeTag(data, 0);
		data.writeInt(value);
	}

	@Override
	public void readData(DataInput in, int dataVersion)
			throws IOException {
		switch (dataVersion) {
		default:
			super.readData(in, dataVersion);
			break;
		case 0:
			int value = in.readInt();
			// Goes through setValue so the result is raised from the loaded value.
			setValue(value);
			break;
		}
	}

	@Override
	public void mergeBest(Level best) {
		super.mergeBest(best);
		StepValue t = (StepValue) best;
		// An unset value (MIN_VALUE) loses to any stored one.
		this.value = Math.max(value, t.value);
	}

	public int getMaxValue(int setSize) {
		return 10000;
	}

	public ElementCounter createCounter(StringTable notes, int type) {
		return null;
	}

	public int getStepLimit(int key) {
		return 101;
	}

	public int getBaseValue(int i) {
		return 0;
	}
}
