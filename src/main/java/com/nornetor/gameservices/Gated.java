/*
 * Contract for anything that can report whether it is currently open.
 */
package com.nornetor.gameservices;

public interface Gated {
    boolean isOpen();
}
