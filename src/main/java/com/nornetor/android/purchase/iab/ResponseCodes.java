package com.nornetor.android.purchase.iab;

// Maps billing response codes
public abstract class ResponseCodes { 

	/**
	 * Maps a Google Play billing response code; both 1 and -1005 mean that the user canceled the purchase.
	 * @param code Google Play Billing Response Code
	 * @return Corresponding ResponseCodes 
	 */
	public static int mapResponseCode( int code ) {
		switch ( code ) {
		case 1: // Canceled
		case -1005: 
			return 1;
		case 0: // OK
			return 0;
		case 3: // Billing unavailable
			return 3;
		case 4: // Item unavailable
			return 4;
		case 5: // Developer error
			return 5;
		default: // Error
			return 6;
		}
	}
	

	/**
	 * Map Billing boolean codes
	 */
	public static int mapBooleanCode( int code ) {
		switch ( code ) {
		case 0: return code;
		default: return 1;
		}
	}
	
	/**
	 * Map Billing subscription codes
	 */
	public static int mapSubscriptionCode( int code ) {
		switch ( code ) {
		case 0: return code;
		case 2: return code;
		default: return 1;
		}
	}	
}
