/*
 * Callback taking two int values in one call.
 */
package com.nornetor.arrays;

public interface IntPairConsumer
{
	void accept(int v1, int v2);

}
