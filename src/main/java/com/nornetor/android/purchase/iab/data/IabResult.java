/*
 * Pairs a numeric billing response code with a readable message built from
 * BillingHelper.getResponseDesc, and treats code 0 as success.
 */
package com.nornetor.android.purchase.iab.data;

/**
 * Encapsulates the result of an in-app operation.
 */
public class IabResult {
    int responseCode;
    String message;

    public IabResult(int response, String message) {
        this.responseCode = response;
        // A null or blank message becomes the description alone; otherwise the description is
        // appended, so "Bad SKU" with code 4 reads "Bad SKU (response: " plus the description of 4
        // and ")".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
