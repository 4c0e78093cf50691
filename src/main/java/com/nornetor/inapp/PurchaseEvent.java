/*
 * Pooled event carrying a product, result code, payload and transaction record, with direction and
 * time kept in inherited fields.
 */
package com.nornetor.inapp;

import com.nornetor.d.pool.Poolable;

/**
 * Represents a purchase-related event.
 */
public class PurchaseEvent extends Poolable {
    public Product product;
    public int resultCode;
    public Object payload;
    public TransactionRecord handler;
    
    @Override
    public void reset() {
        // Only product is cleared, so resultCode, payload and handler keep old values until init
        // or setHandler replaces them.
        super.reset();
        product = null;
    }
    
    public void init(int dir, Product p, int result, long when) {
        index = dir;
        product = p;
        resultCode = result;
        timestamp = when;
    }

    public void setHandler(TransactionRecord th, Object nonce) {
        handler = th;
        payload = nonce;
    }

    public boolean isSuccessful() {
        // Success requires direction 3 with result 0.
        return index == 3 && resultCode == 0;
    }

}
