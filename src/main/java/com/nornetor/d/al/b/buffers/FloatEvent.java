/*
 * Pooled event carrying a float array and a separate count.
 */
package com.nornetor.d.al.b.buffers;

import com.nornetor.d.pool.Poolable;

public class FloatEvent extends Poolable {
	public float[] values;
	public int count;
}
