/*
 * Resets every non-null entry of a pool array and nulls its slot; null entries are skipped.
 */
package com.nornetor.d.pool;

public class PoolUtils {
	
	public static void releaseAll (Poolable[] pool)
	{
		for (int i = 0, n = pool.length; i < n; ++i) {
			Poolable item = pool[i];
			if (item != null) {
				item.reset( );
				pool[i] = null;
			}
		}
	}

}
