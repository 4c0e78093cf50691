/*
 * Parses a string into the boxed type of typeSource. A String source returns the text unchanged,
 * the six numeric wrapper types parse it, and anything else, null included, yields null. Numbers
 * that fail to parse throw NumberFormatException.
 */
package com.nornetor.d.listeners;

public abstract class TypeConverter {
  public static Object convert(String value, Object typeSource) {
    Object result = value;
    if (!(typeSource instanceof String)) {
      if (typeSource instanceof Byte) {
        result = new Byte(Byte.parseByte(value));
      }
      else if (typeSource instanceof Short) {
        result = new Short(Short.parseShort(value));
      }
      else if (typeSource instanceof Integer) {
        result = new Integer(Integer.parseInt(value));
      }
      else if (typeSource instanceof Long) {
        result = new Long(Long.parseLong(value));
      }
      else if (typeSource instanceof Float) {
        result = new Float(Float.parseFloat(value));
      }
      else if (typeSource instanceof Double) {
        result = new Double(Double.parseDouble(value));
      }
      else {
        result = null;
      }
    }

    return result;
  }
}
