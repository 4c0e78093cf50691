/*
 * Copies a Hashtable shallowly: a new table sized to the source holds the same key and value
 * references, and a null source gives null.
 */
package com.nornetor.d.listeners;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class HashtableUtil {
  public static Hashtable copyTable(Hashtable source) {
    if (source == null) {
      return null;
    }

    Hashtable result = new Hashtable(source.size());
    Enumeration e = source.keys();

    while (e.hasMoreElements()) {
      Object os = e.nextElement();
      result.put(os, source.get(os));
    }

    return result;
  }
}
