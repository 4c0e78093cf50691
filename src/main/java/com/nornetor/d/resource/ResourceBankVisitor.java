/*
 * Bank listener that can also be visited with a bank and a screen.
 */
package com.nornetor.d.resource;

import com.nornetor.engine.core.AppScreen;

public interface ResourceBankVisitor extends ResourceBankListener {
    void visit(ResourceBank res, AppScreen screen);
}
