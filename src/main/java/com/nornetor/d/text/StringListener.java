/*
 * Callback interface that receives one string per call to accept.
 */
package com.nornetor.d.text;

public interface StringListener
{
	void accept(String s);
}
