/*
 * Object factory skeleton: a subclass overrides the three-argument createObject, and every
 * newObject variant funnels into the six-argument createObject. That method enforces the null
 * check, notifies subscribers and optionally resets the result. Every variant except plain
 * newObject takes its flags from flag word 1, which the constructor sets up. The class also holds
 * the engine, a property set and a CellIndex that is built on first use.
 */
package com.nornetor.d.listeners;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.flags.FlagArray;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.grid.CellIndex;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.log.Logger;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankConsumer;

/**
 * Subclasses override createObject(int, int, Object). Flag word 1 holds the default create flags: bit 4 makes a null
 * result an error and bit 1 resets Resettable results.
 */
public abstract class BaseFactory extends FlagArray implements ResourceBankConsumer, Disposable {
  private CellIndex container;
  private ObjectArray subscribers;
  private final PropertySet buffer;
  private final GameEngine engine;

  public BaseFactory(GameEngine e) {
    this.subscribers = new ObjectArray();
    this.buffer = new PropertySet(32);
    this.engine = e;
    // initProperties is overridable and runs here, before any subclass constructor body, so an
    // override sees subclass fields still at their defaults.
    initProperties(this.buffer);
    addFlagsAt(1, 4);
  }

  public final GameEngine getContext() { return this.engine; }

  @Override
  protected int defaultWordCount() { return 2; }

  protected void onDispose() { }

  @Override
  public void dispose() { onDispose(); }

  protected Object createObject(int classType, int subType, Object data) { return null; }

  public final ResourceBank getRenderState() { return this.engine.getResources(); }

  public void bindBank(ResourceBank bank, PairSet props) { }

  @Override
  public void onBankChanged(ResourceBank bank) { }

  /**
   * Order matters: subscribers in the given range see the new object before any reset. A null
   * result is checked only against flag 4 and notifies no one.
   */
  public final Object createObject(int classType, int subType, Object data, int flags, int notifyStart, int notifyCount) {
    Object result = createObject(classType, subType, data);
    if (result == null) {
      if (FlagUtils.hasAnyFlag(flags, 4)) {
        Logger.throwIllegalArgument("ObjectFactory", "newObject", "Failed to create object with type " + classType + " and subtype " + subType);
      }
    }
    else {
      if (this.subscribers != null) {
        Dispatcher.notifyInRange(this.subscribers, result, notifyStart, notifyCount);
      }

      if (FlagUtils.hasAnyFlag(flags, 1)) {
        if ((result instanceof Resettable)) {
          ((Resettable)result).reset();
        }
      }
    }
    return result;
  }

  /**
   * Plain newObject always notifies with a start of -1 and a count of 4.
   */
  public final Object newObject(int classType, int subType, Object data, int flags) { return createObject(classType, subType, data, flags, -1, 4); }

  public final Object newObjectWithSubtype(int classType, int subType, Object data) { return newObject(classType, subType, data, getFlagWord(1)); }

  public final Object newObjectNoData(int classType, int subType) { return newObject(classType, subType, null, getFlagWord(1)); }

  public final Object newObjectOfType(int classType) { return newObject(classType, 0, null, getFlagWord(1)); }

  public final Object newObjectWithData(int classType, Object data) { return newObject(classType, 0, data, getFlagWord(1)); }

  /**
   * 4 ^ 0xFFFFFFFF equals ~4, so flag 4 is cleared: a default word of 5 becomes 1, and a null
   * result is returned without an error.
   */
  public final Object newObjectNoCache(int classType, int subType, Object data) { return newObject(classType, subType, data, getFlagWord(1) & (4 ^ 0xFFFFFFFF)); }

  public void flush() { }

  /**
   * Reads an int either from a bare Integer, ignoring index, or from element index of an Object[],
   * where a null element gives defaultValue. Any other type throws ClassCastException, and a bad
   * index throws ArrayIndexOutOfBoundsException.
   */
  public static int intAt(Object value, int index, int defaultValue) {
    if (value == null) {
      return defaultValue;
    }

    if ((value instanceof Object[])) {
      return (((Object[])value)[index] == null ? defaultValue : ((Integer)((Object[])value)[index]).intValue());
    }

    return ((Integer)value).intValue();
  }

  public void addSubscriber(Subscriber subscriber) {
    if (this.subscribers == null) {
      this.subscribers = new ObjectArray();
    }
    this.subscribers.add(subscriber);
  }

  public final PropertySet getBuffer() { return this.buffer; }

  protected void initProperties(PropertySet ps) { }

  /**
   * Built on the first call and reused after that.
   */
  public final CellIndex getContainer() {
    if (this.container == null) {
      this.container = new CellIndex();
    }
    return this.container;
  }
}
