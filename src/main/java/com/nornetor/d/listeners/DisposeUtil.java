/*
 * Bulk teardown that disposes or closes the entries of arrays, ObjectArrays and Hashtables. It can
 * also null array slots so that nothing is disposed twice.
 */
package com.nornetor.d.listeners;

import com.nornetor.arrays.ObjectArray;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class DisposeUtil {
  public static void disposeAll(Object[] source, boolean markDisposed) {
    int length = source.length;

    for (int i = 0; i < length; ++i) {
      Object os = source[i];
      // Entries that are not Disposable are skipped and never nulled, even when markDisposed is
      // true.
      if ((os != null) && (os instanceof Disposable)) {
        ((Disposable)os).dispose();
        if (markDisposed) {
          source[i] = null;
        }
      }
    }
  }

  public static void disposeRange(Disposable[] source, int startIndex, int length, boolean markDisposed) {
    // Covers source[startIndex] through source[startIndex + length - 1], and null slots are
    // skipped.
    int stopIndex = startIndex + length;

    while (startIndex < stopIndex) {
      Disposable DS = source[startIndex];
      if (DS != null) {
        DS.dispose();
        if (markDisposed) {
          source[startIndex] = null;
        }
      }
      ++startIndex;
    }
  }

  public static void disposeAll(Disposable[] source, boolean markDisposed) {
    disposeRange(source, 0, source.length, markDisposed);
  }

  public static void disposeAll(ObjectArray source) {
    int n = source.getNonNullCount();
    if (n > 0) {
      Object os;
      Object[] array = source.getArray();
      int disposed = 0;
      int i = 0;

      // The loop bound rereads getNonNullCount on each pass, and non-Disposable entries count
      // toward it, so the scan ends at the last non-null slot. clear then empties the list, but an
      // already empty list is left alone.
      while (disposed < source.getNonNullCount()) {
        os = array[i];
        if (os != null) {
          if ((os instanceof Disposable)) {
            ((Disposable)os).dispose();
          }
          ++disposed;
        }
        ++i;
      }

      source.clear();
    }
  }

  public static void disposeAll(Hashtable source) {
    if (source.size() > 0) {
      // Only the values are disposed; the keys are untouched before clear.
      Enumeration elements = source.elements();

      while (elements.hasMoreElements()) {
        Object os = elements.nextElement();
        if ((os instanceof Disposable)) {
          ((Disposable)os).dispose();
        }
      }

      source.clear();
    }
  }

  public static void closeRange(Closeable[] source, int startIndex, int length, boolean markClosed) {
    // Follows the same range rules as disposeRange, calling close instead of dispose.
    int stopIndex = startIndex + length;

    while (startIndex < stopIndex) {
      Closeable CS = source[startIndex];
      if (CS != null) {
        CS.close();
        if (markClosed) {
          source[startIndex] = null;
        }
      }
      ++startIndex;
    }
  }

  public static void closeAll(Closeable[] source, boolean markClosed) {
    closeRange(source, 0, source.length, markClosed);
  }
}
