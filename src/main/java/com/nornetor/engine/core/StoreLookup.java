/*
 * Looks up display strings for one slot in a LocalizedStrings store, using four-character keys
 * built from the slot's letter. bind computes a base key and, for a given pick id, the resolved,
 * title and footer keys; each getter returns null while its key is still the sentinel.
 * countEntries scans store entries at index 0, 1, 2 and on until one is missing, keeps each index
 * whose slot key exists and differs from the resolved key, and caches the pairs in table.
 */
package com.nornetor.engine.core;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.IntArray;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.resource.store.LocalizedStrings;

public class StoreLookup implements Disposable {
  /**
   * The slot index picks one letter, so the valid slots are 0 to 6.
   */
  private static final char[] keyChars = new char[]{'d', 'g', 'b', 'a', 'c', 'i', 'x'};
  private static final int storeCode = FourCc.packChars('a', 't', '0', '0');

  /**
   * Indices countEntries skips; null skips none.
   */
  private int[] excluded;
  private final int slot;
  /**
   * 589505315 marks an unset key, and every getter tests against it.
   */
  private int baseKey = 589505315, resolvedKey = 589505315,
          titleKey = 589505315, footerKey = 589505315;

  private int cursor = -1, entryCount;
  private LocalizedStrings store;
  private IntArray table;

  public StoreLookup(int slot_) {
    slot = slot_;
  }

  public final int getSlot() {
    return slot;
  }

  public void bind(LocalizedStrings store_, int pickId) {
    store = store_;
    // A slot outside 0 to 6 leaves every key at the sentinel, so each getter returns null and
    // countEntries finds nothing.
    if (slot >= 0 && slot < keyChars.length) {
      baseKey = FourCc.packChars('a', keyChars[slot], '0', '0');
      if (pickId != -1) {
        resolvedKey = resolve(baseKey, pickId);
        // The title always uses the slot-0 letter, whatever the slot.
        titleKey = resolve(FourCc.packChars('a', keyChars[0], '0', '0'), pickId);
        footerKey = FourCc.packWithIndex(FourCc.packChars('m', keyChars[slot], '0', '0'), pickId);
      }
    }

    store.addKey("AppStore");
  }

  public int resolve(int code, int pickId) {
    // A pick id of -1 gives the sentinel in place of an indexed key.
    return (pickId == -1) ? 589505315 : FourCc.packWithIndex(code, pickId);
  }

  public String getTitle() {
    return (titleKey != 589505315) ? store.getName(titleKey) : null;
  }

  public String getValue() {
    return (resolvedKey != 589505315) ? store.getName(resolvedKey) : null;
  }

  public String getValueAlt() {
    return (resolvedKey != 589505315) ? store.getName(resolvedKey) : null;
  }

  public String getFooter() {
    return (footerKey != 589505315) ? store.getName(footerKey) : null;
  }

  public int countEntries() {
    // A cursor of -1 means no scan has run yet; the scan runs once, and later calls return the
    // cached count.
    if (cursor == -1) {
      // build the list - look for consecutive entries...
      cursor = 0;
      if (baseKey != 589505315) {
        IntArray v = new IntArray(4, 4, 2);
        while (true) {
          int key = FourCc.packWithIndex(storeCode, cursor);
          if (store.getName(key) == null) {
            break;
          }
          // For example, with entries 0 to 3 present, excluded holding 1, and index 2 giving the
          // resolved key, indices 0 and 3 are kept, so entryCount is 2.
          if ((excluded == null) || ArrayUtils.indexOf(excluded, cursor) == -1) {
            int code = resolve(baseKey, cursor);
            if (code != resolvedKey && store.getName(code) != null) {
              // Each kept entry adds a row of two ints, the store key and then the slot code, read
              // back through columns 0 and 1.
              v.add(key);
              v.add(code);
              entryCount++;
            }
          }
          ++cursor;
        }
        // table stays null when nothing was kept, so the entry getters need an index below a
        // positive count.
        if (entryCount > 0) {
          table = v;
        }
      }
    }
    return entryCount;
  }

  public int getEntryKey(int index) {
    return table.getAt2D(index, 0);
  }

  public int getEntryValue(int index) {
    return table.getAt2D(index, 1);
  }

  @Override
  public void dispose() {
  }
}
