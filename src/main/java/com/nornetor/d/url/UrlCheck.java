/*
 * URL hook: canLoad tests a URL and load loads it, which UrlLoadListener uses.
 */
package com.nornetor.d.url;

public interface UrlCheck {
  boolean canLoad(String url);
  boolean load(String url);

}
