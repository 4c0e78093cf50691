/*
 * Comparison tests over Hasher objects, keyed by the test codes listed at matchesTest. hash and
 * compare share one result convention: 0 for equal, 1 when the first is less and 2 when the first
 * is greater, while -1 fails every test from 1 to 6.
 */
package com.nornetor.d.listeners;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.log.Logger;

public abstract class ComparisonUtil {
  /**
   * Codes 0, 7 and any other value have no symbol and go to Logger.throwIllegalArgument; "" is
   * returned only if that call returns.
   */
  public final static String testSymbol(int test) {
    String result = "";
    switch (test) {
    case 1:
      result = "<";
      break;
    case 2:
      result = "==";
      break;
    case 3:
      result = "<=";
      break;
    case 4:
      result = ">";
      break;
    case 5:
      result = "!=";
      break;
    case 6:
      result = ">=";
      break;
    default:
      Logger.throwIllegalArgument("ComparisonUtil", "getTestSymbol", "No appropriate symbol for test: " + test);
    }
    return result;
  }

  /**
   * value is always the first operand, so test 1 finds the first item that value is less than. The
   * scan counts non-null items and stops once it has seen getNonNullCount of them, so it never
   * reads trailing empty slots; -1 means no match.
   */
  public static int indexOfMatch(ObjectArray list, Hasher value, int test) {
    int result = -1;
    int n = list.getNonNullCount();
    if (n > 0) {
      Object[] array = list.getArray();
      int matches = 0;
      int i = 0;
      while (matches < n) {
        Hasher item = (Hasher)array[i];
        if (item != null) {
          if (matchesTest(value, item, test)) {
            result = i;
            break;
          }
          ++matches;
        }
        ++i;
      }
    }
    return result;
  }

  public static Hasher findMatchingItem(ObjectArray list, Hasher value, int test) {
    int n = indexOfMatch(list, value, test);
    return (n == -1 ? null : (Hasher)list.elementAt(n));
  }

  /**
   * Uses test 2, so an item equal under hash is returned, and value is appended only when no such
   * item exists.
   */
  public static Hasher findOrAdd(ObjectArray list, Hasher value) {
    Hasher result = findMatchingItem(list, value, 2);
    if (result != null) {
      return result;
    }

    list.add(value);
    return value;
  }

  public static boolean isEqual(Hasher a, Hasher b) {
    if (a == null) {
      return (b == null);
    }

    if (b == null) {
      return false;
    }

    return a.hash(b) == 0;
  }

  public static boolean areEqual(Object a, Object b) {
    boolean result = false;
    if (a == null) {
      result = (b == null ? true : false);
    }
    else if (b == null) {
      result = false;
    }
    else {
      result = a.equals(b);
    }
    return result;
  }

  // test: 0 none, 1 <, 2 ==, 3 <=, 4 >, 5 !=, 6 >=, 7 all
  public static boolean matchesTest(Hasher a, Hasher b, int test) {
    if (test == 7) {
      return true;
    }

    if (test == 0) {
      return false;
    }

    int result = 0;

    // Identical references and two nulls give 0 without calling hash. Exactly one null gives -1,
    // so even test 5 (!=) fails for null against non-null.
    if ((a != null) || (b != null)) {
      if ((a == null) || (b == null)) {
        result = -1;
      }
      else if (a != b) {
        result = a.hash(b);
      }
    }

    if (result == -1) {
      return false;
    }

    boolean valid = false;
    switch(test) {
    case 2:
      valid = (result == 0);
      break;
    case 1:
      valid = (result == 1);
      break;
    case 3:
      valid = (result == 1) || (result == 0);
      break;
    case 4:
      valid = (result == 2);
      break;
    case 5:
      valid = result != 0;
      break;
    case 6:
      valid = result == 2 || result == 0;
      break;
    // Codes outside 0 to 7 fall back to equality.
    default:
      valid = (result == 0);
      break;
    }

    return valid;
  }

  /**
   * Any NaN operand returns 0, since both comparisons are false.
   */
  public static int compare(float a, float b) {
    if (a < b) {
      return 1;
    }

    else if (a > b) {
      return 2;
    }

    return 0;
  }

  public static int compare(int a, int b) {
    if (a < b) {
      return 1;
    }

    else if (a > b) {
      return 2;
    }

    return 0;
  }

}
