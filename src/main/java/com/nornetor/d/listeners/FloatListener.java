/*
 * Callback that receives a single float value.
 */
package com.nornetor.d.listeners;

public interface FloatListener
{
	void onFloat(float f);
}
