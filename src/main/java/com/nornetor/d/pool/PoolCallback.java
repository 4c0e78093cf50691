/*
 * Receives each item drained from a pool, before that item is reset.
 */
package com.nornetor.d.pool;

public interface PoolCallback {

	void onRecycle (Poolable item);

}
