/*
 * Accepts every object; subclasses override accept to narrow the selection.
 */
package com.nornetor.d.listeners;

public class Filter {
  public boolean accept(Object source) { return true; }
}
