/*
 * Converts purchase result codes to their stored names and back, using each name's position in one
 * array, so the array order fixes the codes.
 */
package com.nornetor.inapp;

import com.nornetor.d.text.StringUtils;

public abstract class PurchaseState {
    private static final String[] stateNames = {
	"PURCHASED", "CANCELED", "REFUNDED",
    };

    /**
     * @see TransactionRecord#getPurchaseResult()
     */
    static String getStateName(int state) {
	return stateNames[state];
    }

    /**
     * @see TransactionRecord#getPurchaseResult()
     */
    static int indexOfState(String state) {
	int index = StringUtils.indexOf(stateNames, state);
	return index;
    }
}
