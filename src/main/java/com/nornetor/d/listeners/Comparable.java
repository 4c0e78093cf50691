/*
 * Boolean comparison hook; inside this package it shadows java.lang.Comparable.
 */
package com.nornetor.d.listeners;

public interface Comparable {
  boolean compareTo(Comparable otherItem);
}
