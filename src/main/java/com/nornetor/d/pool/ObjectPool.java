/*
 * Fixed-capacity store of released Poolable objects, with slot indexes taken from a RingIndexer
 * set to reject pushes when full. release stores an object in the pushed slot. clear resets the
 * indexer and resets every stored item. drain pops stored items one at a time and hands each to
 * the callback before resetting it. Every access to the indexer and the item array happens inside
 * a lock on the indexer.
 */
package com.nornetor.d.pool;

import com.nornetor.d.buffer3.RingIndexer;

public class ObjectPool {

	private final RingIndexer	indexes;
	
	private final Poolable[]	items;
	
	private PoolCallback		callback;

	public ObjectPool (int length)
	{
		indexes = new RingIndexer(length);
		indexes.setRejectWhenFull(true);
		items = new Poolable[length];
	}
	
	/**
	 * Returns false, leaving the object untouched, when every slot is taken.
	 */
	public boolean release (Poolable object)
	{
		int index;
		boolean result = false;
		
		synchronized (indexes) {
			index = indexes.push( );
			// -1 means the indexer is full
			if (index != -1) {
				// pooled is false while the object sits in the pool; reset later sets it back to
				// true.
				object.pooled = false;
				items[index] = object;
				result = true;
			}
		}
		return result;
	}
	
	public void clear ()
	{
		synchronized (indexes) {
			indexes.reset( );
			PoolUtils.releaseAll(items);
		}
	}
	
	public void drain ()
	{
		// With no callback, draining does the same as clear.
		if (callback == null) {
			clear( );
		} else {
			Poolable object;
			RingIndexer indexes = this.indexes;
			Poolable[] items = this.items;
			int size;
			int index;
			
			synchronized (indexes) {
				size = indexes.getSize( );
			}
			// The size is re-read after each pop, so items released by other threads during the
			// loop are drained too; the callback and reset run outside the lock.
			while (size > 0) {
				synchronized (indexes) {
					index = indexes.pop( );
					object = items[index];
					items[index] = null;
					size = indexes.getSize( );
				}
				callback.onRecycle(object);
				object.reset( );
			}
		}
	}

	public void setCallback (PoolCallback callback)
	{
		this.callback = callback;
	}

}
