package com.nornetor.android.purchase.iab.data;

/**
 * Exception thrown when something goes wrong with in-app
 * classes. It contains a IabResult that will
 * describe the error that occurred.
 */
public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (and status code) that this exception carries */
    public IabResult getResult() { return result; }
}
