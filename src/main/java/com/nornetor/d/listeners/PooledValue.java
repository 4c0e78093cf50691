/*
 * Subscriber that collects accepted objects into a receiver list or, when there is no list, keeps
 * only the latest one. accept applies the optional filter and returns limit for each stored object
 * and 0 for each rejected one.
 */
package com.nornetor.d.listeners;

import com.nornetor.arrays.ObjectArray;

public class PooledValue extends Subscriber {
  private Object value;
  private ObjectArray list;
  private Filter filter;
  private int limit;

  @Override
  public void end() {
    super.end();
    this.list = null;
    this.filter = null;
    this.value = null;
  }

  public void reinit(ObjectArray receiver, Filter allowFilter, int count) {
    // end nulls the list and the filter, so reinit must run before the object is reused.
    super.begin();
    this.list = receiver;
    this.filter = allowFilter;
    this.limit = count;
    this.value = null;
  }

  public void reinit(ObjectArray receiver, Filter allowFilter) { reinit(receiver, allowFilter, countOf(receiver)); }

  /**
   * A null receiver gives 1 and a list gives 0.
   */
  protected static int countOf(ObjectArray list) { return (list == null ? 1 : 0); }

  public final boolean passes(Object source) { return (this.filter == null) || this.filter.accept(source); }

  @Override
  public final int accept(Object source) { return passes(source) ? store(source) : 0; }

  public int store(Object source) {
    if (this.list != null) {
      this.list.add(source);
      return this.limit;
    }
    // Without a list, each store overwrites value, so the last accepted object wins.
    this.value = source;
    return this.limit;
  }

  @Override
  public final Object getOutput() { return (this.list != null ? this.list : this.value); }

  public final boolean hasValue() { return (this.list != null ? this.list.getSize() > 0 : this.value != null); }
}
