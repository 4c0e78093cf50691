package com.nornetor.android.purchase.androidmarket;

public abstract class MarketTypes {

	public static long NO_REQUEST_ID = -1;
	
    /**
     * Represents different purchase states delivered to the mobile clients from the server.
     */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;
        public static PurchaseState fromIndex(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) return CANCELED;
            return PurchaseState.values()[index];
        }
		public int toCode() {
			switch( this ) {
			case PURCHASED: return 0; 
			case CANCELED: return 1;
			default: return 2;
			}
		}
    }

    /**
     * These are the response codes that the client receives
     * as results of the api calls from the server. They are
     * mapped to result codes by toCode().
     *
     * They are looked up by ordinal, so the order of these codes must not change.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        public static ResponseCode fromIndex(int index) {
            ResponseCode[] resultCodes = ResponseCode.values();
            if (index < 0 || index >= resultCodes.length) return RESULT_ERROR;  
            return ResponseCode.values()[index];
        } 
        
    	/**
    	 * Maps to result codes to be able to switch on them efficiently.
    	 */
    	public int toCode() {
    		switch ( this ) {
    		case RESULT_OK: return 0;
    		case RESULT_USER_CANCELED: return 1;
    		case RESULT_BILLING_UNAVAILABLE:
    		case RESULT_SERVICE_UNAVAILABLE: return 3;
    		case RESULT_DEVELOPER_ERROR: return 5;
    		case RESULT_ITEM_UNAVAILABLE: return 4;
    		}
    		return 6;
    	}
    }
	
}
