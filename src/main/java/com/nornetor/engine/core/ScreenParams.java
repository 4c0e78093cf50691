/*
 * Holds a fixed screen id and flags together with a transition config that can be replaced, and
 * copy() goes through the copy constructor. The copy shares the same ViewConfig object rather than
 * cloning it. A null config at construction becomes a new ViewConfig, and the shorter constructors
 * default the flags to 0 and the screen id to -1.
 */
package com.nornetor.engine.core;

import com.nornetor.d.listeners.Holder;
import com.nornetor.d.al.animation.ViewConfig;

public class ScreenParams extends Holder {

  private final int screenId, flags;
  private ViewConfig transition;

  public ScreenParams(int screenId, int flags, ViewConfig cfg_) {
    this.screenId = screenId;
    this.flags = flags;
    setTransition((cfg_ == null) ? new ViewConfig() : cfg_);
  }

  public ScreenParams(int screenId, int flags) {
    this(screenId, flags, null);
  }

  public ScreenParams(int screenId) {
    this(screenId, 0);
  }

  public ScreenParams() {
    this(-1);
  }

  public ScreenParams(ScreenParams p) {
    super(p);
    this.screenId = p.screenId;
    this.flags = p.flags;
    transition = p.transition;
  }

  public final int getScreenId() {
    return screenId;
  }

  public final int getFlags() {
    return flags;
  }

  public ScreenParams setTransition(ViewConfig cfg_) {
    // Stores the config as given, null included, and returns this for chaining.
    transition = cfg_;
    return this;
  }

  public final ViewConfig getTransition() {
    return transition;
  }

  @Override
  public Object copy() {
    return new ScreenParams(this);
  }
}
