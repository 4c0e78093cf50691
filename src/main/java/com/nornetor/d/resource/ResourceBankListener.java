/*
 * Single-method callback that receives the ResourceBank passed to onBankChanged.
 */
package com.nornetor.d.resource;

public interface ResourceBankListener {
    void onBankChanged(ResourceBank res);
}
