/*
 * Marker type set on snapshot stores; it declares no methods.
 */
package com.nornetor.gameservices;

public interface SnapshotListener {
}
