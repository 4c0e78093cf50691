/*
 * Holds one purchase transaction, its id, result code, time and product sku, and stores it in a
 * property set under keys built from its id. PurchaseManager creates new records with the public
 * constructor, and rebuilds saved ones with the package constructor followed by readFrom, keeping
 * only those that isValid accepts.
 */
package com.nornetor.inapp;

import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.engine.naming.Named;

public class TransactionRecord implements Named {
    private String transactionId, sku;
    private int purchaseResult;
    private long purchaseTime;
    
    public TransactionRecord(String transactId, int result, long purchaseTime, String sku) {
        this.transactionId = transactId;
        this.purchaseResult = result;
        this.purchaseTime = purchaseTime;
        this.sku = sku;
    }
    
    /**
     * These sentinel values mark every field as unset, so isValid rejects a record whose saved
     * keys were missing.
     */
    TransactionRecord() {
        transactionId = null;
        purchaseResult = -1;
        purchaseTime = Long.MIN_VALUE;
        sku = null;
    }
    
    public final String getSku() {
        return sku;
    }
    
    public final int getPurchaseResult() {
        return purchaseResult;
    }
    
    @Override
    public final String getName() {
        return transactionId;
    }
    
    public boolean isValid()    {
        if (transactionId == null) return false; else
        // only purchased (0) and refunded (2) records are kept
        switch (purchaseResult) {
            case 0:
            case 2:break;
            default: return false;
        }
        // Long.MIN_VALUE is the unset time, and it stays in place when readFrom finds no TIME key.
        if (purchaseTime == Long.MIN_VALUE) return false; else
        if (sku == null) return false;
        return true;
    }
    
    public void writeTo(PropertySet state)    {
        String prefix = PropertyHelper.joinUnderscore("TRANSACTION",
                                                      transactionId);
        // The result is stored as its name rather than its number, and readFrom maps it back with
        // indexOfState.
        state.setString(PropertyHelper.qualify("PURCHASE_RESULT",
                                prefix), PurchaseState.getStateName(purchaseResult));
        state.setLong(PropertyHelper.qualify("TIME",
                                prefix), purchaseTime);
        state.setString(PropertyHelper.qualify("SKU", prefix), sku);
    }
    
    public void readFrom(PropertySet state, String transactionId) {
        this.transactionId = transactionId;
        String prefix = PropertyHelper.joinUnderscore("TRANSACTION", transactionId);
        String value = state.getString(PropertyHelper.qualify("PURCHASE_RESULT", prefix));
        // A missing result key leaves the code at -1, which isValid rejects.
        if (value != null) {
            purchaseResult = PurchaseState.indexOfState(value);
        }
        purchaseTime = state.getLongOr(PropertyHelper.qualify("TIME", prefix), purchaseTime);
        sku = state.getString(PropertyHelper.qualify("SKU", prefix));
    }
}
