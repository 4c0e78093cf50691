package com.nornetor.inapp;

/**
 * An interface for an object which must be notified of purchase-related events.
 */
public interface PurchaseListener {
    /**
     * Called when a purchase event takes place that needs to be handled.
     * @param event the event
     */
    void onPurchaseEvent(PurchaseEvent event);
}
