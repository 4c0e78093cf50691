package com.nornetor.d.n.animation;

/**
 A Channel that exposes a vector of values; for use with a VectorKeyTable.
 */
public class VectorChannel extends Channel
	{
	/*-------------------------------------------------------------------------------------------
	| Override that sends the vector value array to the key table for an update
	+------------------------------------------------------------------------------------------*/
	@Override
	protected void updateSegment(float value)
		{
		// The segment must be updated first because sample reads it.
		super.updateSegment(value);
		// The table must be a VectorKeyTable.
		VectorKeyTable vectorTable = (VectorKeyTable) this.table;
		vectorTable.sample(this.segment, value, this.values);
		}
	/*-------------------------------------------------------------------------------------------
	| Override that computes the number of components and allocates a value cache accordingly.
	+------------------------------------------------------------------------------------------*/
	@Override
	public void setTable(KeyTable keys)
		{
		super.setTable(keys);
		if (keys == null)
			{
			// With no values array, CurveSet skips this channel when sampling.
			this.values = null;
			}
		else
			{
			int components = ((VectorKeyTable) this.table).components;
			// The buffer is reused when the component count is unchanged and reallocated
			// otherwise.
			if (this.values == null || this.values.length != components)
				this.values = new float[components];
			}
		}
	}
