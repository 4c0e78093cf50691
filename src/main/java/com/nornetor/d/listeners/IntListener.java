/*
 * Callback that receives one int through transformFromIndex.
 */
package com.nornetor.d.listeners;

public interface IntListener
{
	void transformFromIndex(int v);
}
