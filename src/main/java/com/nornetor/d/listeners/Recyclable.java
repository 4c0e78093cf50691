/*
 * Marker adding nothing to Resettable, so BaseFactory's reset flag covers it too.
 */
package com.nornetor.d.listeners;

public interface Recyclable extends Resettable {
}
