/*
 * Supplies AppScreen arrays of the requested size to array code that takes an ArrayFactory.
 */
package com.nornetor.engine.core;

import com.nornetor.arrays.ArrayFactory;

public class ScreenArrayFactory implements ArrayFactory {

  @Override
  public Object[] newArray(int size) {
    return new AppScreen[size];
  }
}
