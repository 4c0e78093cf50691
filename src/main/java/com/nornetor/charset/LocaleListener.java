package com.nornetor.charset;

/**
 * Receives one or more locale strings.
 */
public interface LocaleListener
{
	public void onValue( String value );
	/**
	 * Takes several values in one call, where onValue takes one.
	 */
	public void onValues( String[] values );
}
