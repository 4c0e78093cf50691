/*
 * Keeps one float key per vertex so the buffer sorts by key. compare reads the keys, and swap
 * moves each key together with its vertex data.
 */
package com.nornetor.bounds;

import com.nornetor.d.listeners.ComparisonUtil;

/**
 *
 *	Vertex buffer sorted by a parallel array of float keys.
 *
 */
class SortableVertexBuffer extends VertexBuffer
{
   private float[] sortKeys;

   public SortableVertexBuffer()
   {
   }

   @Override
   public int compare(int a, int b)
   {
      return ComparisonUtil.compare(sortKeys[a], sortKeys[b]);
   }

   @Override
   public void swap(int a, int b)
   {
      // super.swap moves only the coordinates. The keys must follow, or later compares would read
      // another vertex's key.
      super.swap(a, b);

      float tempV = sortKeys[a];
      sortKeys[a] = sortKeys[b];
      sortKeys[b] = tempV;
   }
}
