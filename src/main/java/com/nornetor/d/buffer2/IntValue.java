/*
 * Holds one int that callers read with getValue and replace with setValue.
 */
package com.nornetor.d.buffer2;

public interface IntValue
{
	int getValue();
	void setValue(int v);
}
