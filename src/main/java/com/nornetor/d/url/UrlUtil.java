/*
 * String helpers for URL schemes and query strings, built on plain substring searches rather than
 * full parsing.
 */
package com.nornetor.d.url;

import com.nornetor.d.text.DelimiterSplitter;
import com.nornetor.d.text.Tokenizer;

import java.util.Hashtable;

public class UrlUtil {
  public static String withHttpScheme(String url) {
    // Any "://" counts, even one inside a query, and a null url throws NullPointerException.
    if (url.indexOf("://") != -1) {
      return url;
    }

    return "http://" + url;
  }

  public static String resolve(String scheme, String urlFragment) {
    String prefix = scheme + "://";
    if (urlFragment.charAt(0) == '/') {
      return isFileScheme(scheme) ? (prefix + urlFragment) : (prefix + urlFragment.substring(1));
    }

    return isFileScheme(scheme) ? (prefix + '/' + urlFragment) : (prefix + urlFragment);
  }

  public static boolean isFileScheme(String scheme) {
    return (scheme.equals("file") ? true : false);
  }

  public static String getScheme(String url) {
    int n = url.indexOf("://");
    return ((n != -1) && (n != 0) ? url.substring(0, n) : null);
  }

  public static boolean isKnownScheme(String scheme) {
    if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")) {
      return true;
    }

    return false;
  }

  public static String getQuery(String url) {
    int qIndex = url.indexOf('?');
    // Splits at the first '?', so "a?" gives an empty query.
    return (qIndex == -1 ? null : url.substring(qIndex + 1));
  }

  public static String stripQuery(String url) {
    int qIndex = url.indexOf('?');
    return (qIndex == -1 ? url : url.substring(0, qIndex));
  }

  public static Hashtable parseQuery(String query, Hashtable result) {
    String[] pairs = (query != null ? new Tokenizer(query, '&').getTokens() : null);

    if (pairs != null) {
      int n = pairs.length;
      DelimiterSplitter splitter = new DelimiterSplitter('=');
      // A supplied table is filled in place, and a null query returns it unchanged, which may be
      // null. Later duplicate keys overwrite earlier ones.
      if (result == null) {
        result = new Hashtable(n);
      }
      for (int i = 0; i < n; ++i) {
        String s = pairs[i];
        result.put(splitter.before(s), splitter.after(s));
      }
    }
    return result;
  }

  public static boolean hasScheme(String url) {
    return (url == null ? false : getScheme(url) != null);
  }

}
