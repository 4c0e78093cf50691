/*
 * Base for pooled objects with public bookkeeping fields; reset clears data and sets pooled to
 * true through setData.
 */
package com.nornetor.d.pool;

public abstract class Poolable {
	
	public long		timestamp;

	public int		index,
					slot;
	
	public boolean	pooled;
	
	public Object	data;
	
	public Poolable () {
		// A subclass override of reset runs here, before the subclass's own field initializers.
		reset();
	}

	public void setData (Object data) {
		pooled = true;
		this.data = data;
	}
	
	public void reset () {
		setData(null);
	}
}
