/*
 * Creates and refreshes AppScreen instances in a scene built on the viewport of the engine's list
 * scene. createScreen goes through newObjectWithSubtype to createObject, which builds an AppScreen
 * for kind 1900 and leaves every other kind to the base scene. A ScreenRefresher subscribed at
 * construction merges the list scene's cached regions into each screen's current view when the
 * view's flags ask for them.
 */
package com.nornetor.engine.core;

import com.nornetor.d.listeners.Subscriber;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ListScene;

public abstract class ScreenManager extends com.nornetor.d.scene.BaseScene {

  public ScreenManager(com.nornetor.engine.core.BaseScene d_) {
    super(d_.getEngine(), d_.getEngine().getListScene().getViewport());
    addSubscriber(new ScreenRefresher());
  }

  public final com.nornetor.engine.core.BaseScene releaseChildren() {
    return getContext().getBaseScene();
  }

  // return the dispatcher allocated to this screen...
  public final ListScene getDispatcher() {
    return getContext().getListScene();
  }

  // create a new screen...
  @Override
  protected Object createObject(int kind, int index, Object data) {
    // Only kind 1900 is built here, with the four-argument AppScreen constructor and data cast to
    // ScreenParams.
    return (kind != 1900) ? super.createObject(kind, index, data)
        : new AppScreen(this, kind, index, (ScreenParams) data);
  }

  public final AppScreen createScreen(int kind, int index, ScreenParams params) {
    return (AppScreen) newObjectWithSubtype(kind, index, params);
  }

  class ScreenRefresher extends Subscriber {
    public ScreenRefresher() {
    }

    @Override
    public int accept(Object a_) {
      if (a_ instanceof AppScreen) {
        AppScreen ms = (AppScreen) a_;
        // Kind 1900 screens are skipped; for any other screen, a view with bit 32768 of word 3
        // merges cache 1 into region 1, and one with bit 65536 merges cache 0 into region 0, and
        // the result is always 0.
        switch (ms.getX()) {
          case 1900:
            break;
          default:
            BaseScene v = ms.getCurrentView();
            if (v.hasFlagWord(3, 32768)) {
              v.mergeRegion(1, ms.getRenderer().getCache(1));
            }
            if (v.hasFlagWord(3, 65536)) {
              v.mergeRegion(0, ms.getRenderer().getCache(0));
            }
            break;
        }
      }
      return 0;
    }
  }
}
