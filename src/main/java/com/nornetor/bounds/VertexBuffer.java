/*
 * Holds vertex coordinates interleaved in one float array and exchanges whole vertices by index
 * for a sorter.
 */
package com.nornetor.bounds;

import com.nornetor.engine.sort.Sortable;
import com.nornetor.engine.sort.Sorter;

/**
 * Sortable buffer of vertex coordinates.
 * 
 *
 */
abstract class VertexBuffer implements Sortable, Sorter
{
	private int offset; // initial

	private float[] data;

	private int stride; // vertex stride
   private int componentCount;


	@Override
   public void swap(int a, int b)
	{
      // Indices are relative to offset and scaled by stride. For example, offset 2, stride 4 and
      // index 1 give element (1+2)*4 = 12.
      a = (a + offset) * stride;
      b = (b + offset) * stride;

      // The first two components are always swapped, and the third only when componentCount is 3.
      // A componentCount above 3 swaps nothing.
      if (componentCount <= 3)
	{
         float temp;

         int i, j;
         i = j = 0;
         temp = data[a + i];
         data[a + i] = data[b + j];
         data[b + j] = temp;

         i = j = 1;
         temp = data[a + i];
         data[a + i] = data[b + j];
         data[b + j] = temp;

         if (componentCount == 3)
         {
            i = j = 2;
            temp = data[a + i];
            data[a + i] = data[b + j];
            data[b + j] = temp;
         }
		}
	}
}
