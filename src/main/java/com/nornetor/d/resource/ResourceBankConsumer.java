/*
 * Marker subtype of ResourceBankListener that adds no methods.
 */
package com.nornetor.d.resource;

public interface ResourceBankConsumer extends ResourceBankListener {
}
