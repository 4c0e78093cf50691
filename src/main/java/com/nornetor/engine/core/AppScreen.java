/*
 * A screen in a stack of screens that owns one main view and stacks further views above it as
 * children, holding queued views back until the top visible view is no longer closing. Its
 * lifecycle runs open when it becomes active, pause and onSceneResume around a stop, and leave
 * when it goes away; each step switches the active-state notice, the audio channels and the motion
 * chart for the current view. Navigation goes through attach, which stores a Sprite request as
 * pendingRequest; transformFromIndex hands that request to the screen stack, and open clears it.
 * Listeners added with addAttachment hear each change of the top visible view.
 */
package com.nornetor.engine.core;

import com.nornetor.ads.AdvertManager;
import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundEmitter;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Painter;
import com.nornetor.text.font.FontManager;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankObserver;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.b.buffers.EventBuffer;
import com.nornetor.d.al.b.events.DelayedEvent;
import com.nornetor.d.al.layout.MultiTouchNode;
import com.nornetor.d.al.layout.Node;

public class AppScreen extends EntityScene implements ResourceBankObserver, LoadListener,
    Painter {

  private boolean suspended;
  /**
   * Counts onKindSet calls; the first call makes no resource request, and each later call passes
   * the count on.
   */
  private int enterCount;
  /**
   * The last request given to attach; while it is non-null, openNext refuses and onKindSet does
   * not drain the queue, and open resets it to null.
   */
  private Sprite pendingRequest;

  /**
   * The view that stands in while this screen's images load: the loading screen (552), which is full
   * screen and goes back to this screen once the bank has loaded. resetMode restores it.
   */
  private int mode = 552;
  /**
   * Argument stored with mode by setMode; resetMode sets it back to 0.
   */
  private int modeArg = 0;

  /**
   * A private copy of the constructor's params; cloneParams hands out further copies, so each
   * request carries its own ScreenParams object.
   */
  private final ScreenParams params;
  private final GameEngine app;

  /**
   * view is the main view made in the constructor; overlay is a widget found on the list scene,
   * and it is null for kinds 1900 and 1901.
   */
  private final BaseScene view, overlay;
  /**
   * Views waiting to be pushed, in first-in first-out order; drainQueue takes from the front, and
   * enqueue moves a re-queued view to the back.
   */
  private final ObjectArray deferred = new ObjectArray(4, 8);
  /**
   * StateListeners told about the new top visible view by pushView and popView; addAttachment
   * keeps duplicates out.
   */
  private ObjectArray listeners = new ObjectArray(2, 4);

  public AppScreen(ScreenManager mgr, int kind, int index, ScreenParams params, int type, int ctx,
      ViewConfig cfg) {
    super(mgr, kind, index);
    this.params = (ScreenParams) params.copy();
    app = mgr.releaseChildren().getEngine();
    addFlagsAt(2, 16);
    addFlagsAt(3, 1);
    MultiTouchNode touchNode = (MultiTouchNode) getComponent(1);
    touchNode.addFlags(31743);
    touchNode.clearMode();
    touchNode.setRenderer(getRenderer().getNode(), touchNode);
    initChildrenWithFlag(0, true);
    resetMode();
    // createView runs while view is still null, so it finds a widget on the list scene instead of
    // making a child of an existing view.
    view = createView(type, ctx, cfg);
    view.addFlagsAt(3, 16);
    // Only the pair 518 and 0, which the four-argument constructor always passes, resets the
    // divider and opener type and sets bit 256 of word 3, which later stops updateViewFlags from
    // changing the view's flag 1.
    if (type == 518 && ctx == 0) {
      view.resetDivider();
      view.resetOpenerType();
      view.addFlagsAt(3, 256);
    }
    configureView(view);
    // Kinds 1900 and 1901 get no overlay, so open shows none for them and the pointer setting
    // there is skipped.
    switch (kind) {
      case 1900:
      case 1901:
        overlay = null;
        break;
      default:
        overlay = getTitle().getListScene().findWidget(522, 0, new ViewConfig());
        break;
    }
  }

  public AppScreen(ScreenManager m_, int kind, int index, ScreenParams params) {
    this(m_, kind, index, params, 518, 0, ViewConfig.orNew(params.getTransition()));
  }

  @Override
  public void dispose() {
    // The queue and all child views are cleared first, then the main view finishes its tick and
    // closes, and only after that is the base scene disposed.
    clearDeferred();
    view.finishTick();
    view.close();
    super.dispose();
  }

  protected ScreenParams cloneParams() {
    return (ScreenParams) params.copy();
  }

  public final GameEngine getTitle() {
    return app;
  }

  public final com.nornetor.engine.core.BaseScene getScreenStack() {
    return getTitle().getBaseScene();
  }

  public final boolean isFullScreen() {
    BaseScene w_ = getCurrentView();
    return w_.hasFlagWord(3, 131072);
  }

  /**
   * Builds one PairSet by rendering, from the top of the screen stack down, each other screen
   * whose current view is pushed, then this screen's own view; adverts, the bank binding and the
   * sound refresh all read that same set.
   */
  public void render(ResourceBank r) {
    BaseScene v = view;
    v.applyStyle(r);

    PairSet ps = new PairSet(32, 64);
    com.nornetor.engine.core.BaseScene mgr = getScreenStack();
    int count = mgr.getSceneCount();
    for (int a = 0; a < count; a++) {
      AppScreen ms = mgr.getSceneFromTop(a);
      if (ms != this) {
        // The first other screen whose view is not pushed ends the walk, so no screen below it is
        // drawn into the set.
        if (!ms.getCurrentView().isPushed())
          break;
        ms.getView().render(ps);
      }
    }

    v.render(ps);

    // notify blocking...
    AdvertManager ads = app.getAdvertManager();
    if (ads != null && ads.isNoneBlocked()) {
      ads.loadAdverts(this);
      ads.updateViews(this, ps);
    }

    // Bit 1 of word 3, which the constructor sets, makes this screen bind the bank to the list
    // scene as well.
    if (hasFlagWord(3, 1)) {
      getRenderer().bindBank(r, ps);
    }
    AudioMixer hp = getHud();
    // postRender runs only when the supportAudio setting is on, so without it the view gets no
    // post-render pass.
    if ((hp != null) && hp.getSettings().getBoolean("supportAudio")) {
      getCurrentView().applySlots();
      SoundEmitter sp = getScreenStack().getRenderer();
      if (sp != null) {
        sp.refreshSounds(ps);
      }
      v.postRender(ps);
    }
  }

  @Override
  public void onBankChanged(ResourceBank r) {
    view.onBankChanged(r);
    if (hasFlagWord(3, 1)) {
      getRenderer().onBankChanged(r);
    }
    AudioMixer hp = getHud();
    if (hp != null) {
      hp.prepareChannels();
    }
  }

  protected void renderCurrent(ResourceBank r) {
    getCurrentView().onSetup(r);
  }

  public void setMode(int m, int a) {
    mode = m;
    modeArg = a;
  }

  public final void resetMode() {
    setMode(552, 0);
  }

  protected final int getMode() {
    return mode;
  }

  protected final int getModeArg() {
    return modeArg;
  }

  public void setSuspended(boolean v) {
    this.suspended = v;
  }

  public final boolean isSuspended() {
    return suspended;
  }

  public final BaseScene getOverlay() {
    return overlay;
  }

  /**
   * Clears the pending request, reports the open when the stack's flag is set, rebuilds the
   * listener, views, overlay and adverts where needed, then refreshes glyphs, pending work,
   * pointer and motion, and sets state 2.
   */
  public void open() {
    pendingRequest = null;
    BaseScene v = getCurrentView();
    String code = v.getName();
    // A view with no name is reported under the screen's own name.
    if (code == null) {
      code = getName();
    }
    com.nornetor.engine.core.BaseScene mgr = getScreenStack();
    if (mgr.testFlags(1, 1)) {
      // A view whose getX is 520 sends no message.
      if (v.getX() != 520) {
        app.sendMessage("/AppScreen.open/" + code);
      }
    }
    boolean pushed = v.isPushed();
    boolean paused = v.isPaused();
    // A view that is both pushed and paused kept its stack in leave; resetViews clears the queue
    // and child views, and pushed is forced false so the branch below rebuilds them.
    if (pushed && paused) {
      resetViews();
      pushed = false;
    }
    // Views are rebuilt unless the view is pushed, has bit 1048576 and lacks bit 2097152; a paused
    // view is not added as a listener again and does not show adverts again.
    if (!pushed || !v.hasFlag(1048576) || v.hasFlag(2097152)) {
      if (!paused) {
        addAttachment((StateListener) v);
      }
      attachView();
      BaseScene hp = getOverlay();
      if (hp != null) {
        showView(hp);
      }

      if (!paused) {
        AdvertManager ads = app.getAdvertManager();
        if (ads != null && ads.isNoneBlocked()) {
          ads.showAdverts(this);
        }
      }
    }
    // The pushed mark is cleared on every path, so the next leave releases the view stack.
    if (pushed) {
      v.setPushed(false);
    }
    FontManager fp = app.getFontManager();
    NodeUtils.applyDefaults(this);
    fp.refreshGlyphs();
    v.flushPending();
    if (v.hasFlagWord(3, 4096)) {
      getTitle().getScreenManager().onActiveChanged(true);
    }
    if (app.hasRenderer() && (overlay != null)) {
      // Pointer input is enabled unless the overlay has bit 8388608 of word 3.
      getTitle().getInputManager().setPointerEnabled(!overlay.hasFlagWord(3, 8388608));
    }

    // The motion chart is switched on last here, matched by applyMotion(v, false) in leave.
    applyMotion(v, true);
    setState(2);
  }

  public void setRegion(int x, int y, int width, int height) {
    markDirty();
    NodeUtils.dispatchToTree(this, 2, 1);
    RenderHelper.addRect(this, x, y, width, height);
  }

  public final void onSceneHide() {
    pause();
  }

  /**
   * Withdraws the active-state notice that open and resume send for views with bit 4096, tells the
   * mixer to play all channels, then lets the view accumulate time.
   */
  protected void pause() {
    BaseScene v = getCurrentView();
    if (v.hasFlagWord(3, 4096)) {
      getTitle().getScreenManager().onActiveChanged(false);
    }
    AudioMixer hp = getHud();
    if (hp != null) {
      hp.playAllChannels();
    }
    v.accumulateTime();
  }

  /**
   * On resuming after a stop, handleAction(2) runs instead of resume() only if the view has flag
   * 2048 and this screen's flag 4 is already clear. A set flag 4 is cleared instead, and the screen
   * resumes. Any other case resumes.
   */
  public final void onSceneResume() {
    BaseScene v = getCurrentView();
    boolean close = false;
    if (v.hasFlagWord(3, 2048)) {
      if (hasFlagWord(3, 4)) {
        removeFlagsAt(3, 4);
      } else {
        close = true;
      }
    }
    if (close) {
      handleAction(2);
    } else {
      resume();
    }
    // markStart runs on both paths, after handleAction or after resume.
    v.markStart();
  }

  /**
   * The counterpart of pause: it sends the active notice again for views with bit 4096 and stops
   * sounds that do not loop.
   */
  protected void resume() {
    BaseScene v = getCurrentView();
    if (v.hasFlagWord(3, 4096)) {
      getTitle().getScreenManager().onActiveChanged(true);
    }
    AudioMixer hp = getHud();
    if (hp != null) {
      hp.stopNonLooping();
    }
  }

  /**
   * Adverts, the view stack and the listener are released only for a view that is not pushed, so a
   * pushed screen keeps them for its return. The listener goes before the views, so a closed view
   * hears nothing of their removal (the level's view would show its bar on the screen below).
   */
  public void leave() {
    // Slots are reset even when the view is pushed and keeps its stack.
    getEditor().resetSlots();
    BaseScene v = getCurrentView();
    if (!v.isPushed()) {
      AdvertManager ads = app.getAdvertManager();
      if (ads != null && ads.isNoneBlocked()) {
        ads.releaseAdverts(this);
      }
      removeListener((StateListener) v);
      resetViews();
    }
    if (v.hasFlagWord(3, 4096)) {
      getTitle().getScreenManager().onActiveChanged(false);
    }
    v.discardPending();

    applyMotion(v, false);
    // State 0 here pairs with the state 2 set at the end of open.
    setState(0);
  }

  /**
   * Asks for this screen again with a Sprite built from its getX and getY and a copy of its
   * params, and returns false without doing so while a request is pending.
   */
  public boolean openNext() {
    if (hasPendingRequest()) {
      return false;
    }
    attach(new Sprite(getX(), getY(), 1, cloneParams()));
    return true;
  }

  // send this request to the specified target
  public void sendRequest(SceneNode node) {
    // Writes the same X, Y and params copy into the target's top component under tag 1; nothing is
    // attached here.
    node.peekComponent().setTagged(1, getX(), getY(),
        cloneParams());
  }

  public final ListScene getRenderer() {
    return getTitle().getListScene();
  }

  protected void attachView() {
    showView(view);
  }

  private void clearDeferred() {
    // when detaching this screen, discard queue as well
    getEditor().resetSlots();
    deferred.clear();
    int viewCount = getViewCount();
    for (int a = 0; a < viewCount; a++) {
      popView(null, true);
    }
  }

  private void resetViews() {
    view.finishTick();
    clearDeferred();
  }

  // create or find a view of the specified kind...
  protected BaseScene createView(int kind, int index, ViewConfig cfg) {
    // The first call, made by the constructor while view is null, finds a widget on the list
    // scene; later calls make a child of the main view, and either way this screen becomes the
    // root.
    BaseScene w;
    if (view == null) {
      w = getRenderer().findWidget(kind, index, cfg);
    } else {
      w = view.createChild(kind, index, cfg);
    }
    w.setRoot(this);
    return w;
  }

  public final BaseScene getView() {
    return view;
  }

  protected void configureView(BaseScene v) {
    // Only a view with no background of its own gets a cover: 0, unless the screen id is 521 or
    // the stack's base scene has flag 8, in which case it gets 1.
    if (!v.hasBackground()) {
      int id = params.getScreenId();
      if ((id != 521) && !getTitle().getBaseScene().hasFlag(8)) {
        v.setBackgroundCover(0);
      } else {
        v.setBackgroundCover(1);
      }
    }
  }

  public final int getViewCount() {
    return getChildCount();
  }

  // return the total number of visible views...
  public final int getVisibleCount() {
    return getViewCount() - countHiddenTop();
  }

  // return the number of views that are hidden at the top...
  public final int countHiddenTop() {
    // Walks down from the top child and counts views with bit 524288 of word 3 until the first one
    // without it; for example, flags from bottom to top of none, hidden, none, hidden, hidden give
    // 2, and the hidden view in the middle counts as visible.
    int count = 0;
    int len = getViewCount();
    for (int a = len - 1; a >= 0; a--) {
      BaseScene w = getViewAt(a);
      if (w.hasFlagWord(3, 524288)) {
        count++;
      } else {
        break;
      }
    }
    return count;
  }

  public final BaseScene getViewAt(int v) {
    return (BaseScene) getChild(v);
  }

  public final int indexOfView(BaseScene w) {
    return indexOfChild(w);
  }

  // returns the top visible view...
  public final BaseScene getTopVisibleView() {
    int count = getVisibleCount();
    if (count == 0) {
      return null;
    }
    // This is the view just under the hidden run; with five views and two hidden on top, it is
    // index 2.
    int index = count - 1;
    return getViewAt(index);
  }

  // returns the view directly below the given one, or null
  public final BaseScene getViewBelow(BaseScene upper) {
    BaseScene below = null;
    int len = getViewCount();
    // The bottom view has nothing under it, so passing it, or a view that is not a child, returns
    // null.
    if (len > 0) {
      below = getViewAt(0);
      for (int a = 1; a < len; a++) {
        BaseScene w = getViewAt(a);
        if (w == upper) {
          return below;
        }
        below = w;
      }
    }
    return null;
  }

  // with views present, stack only if the top visible view is not closing
  public boolean canStack(BaseScene w_) {
    int len = getViewCount();
    boolean result = true;
    if (len > 0) {
      BaseScene w = getTopVisibleView();
      result = !w.isClosing();
    } else {
      // With no views present, only the main view may be pushed, so the first view drained must be
      // the main one.
      result = (w_ == view);
    }
    return result;
  }

  public final void enqueue(BaseScene w_) {
    // queue the view for later creation
    if (deferred.contains(w_)) {
      deferred.remove(w_);
    }
    deferred.add(w_);
  }

  public final int getQueueSize() {
    return deferred.getSize();
  }

  public void pushView(BaseScene w_) {
    int len = getViewCount();
    // Hidden views and the first view go on top; any other view goes just above the highest
    // visible view and stays under the hidden run, so with A and a hidden B, C goes to index 1,
    // giving A, C, B.
    if (w_.hasFlagWord(3, 524288) || (len == 0)) {
      addChild(w_);
    } else {
      // otherwise, insert above the last visible sibling...
      for (int a = len - 1; a >= 0; a--) {
        BaseScene wa = getViewAt(a);
        if (!wa.hasFlagWord(3, 524288)) {
          insertChildAt(a + 1, w_);
          break;
        }
      }
    }
    // Flags are recomputed after each insert so that they follow the new order.
    updateViewFlags();
    // notify listeners of the new view...
    if (!w_.hasFlagWord(3, 524288)) {
      for (int a = 0; a < listeners.getSize(); a++) {
        StateListener ml = (StateListener) listeners.elementAt(a);
        ml.onStateChanged(w_);
      }
    }
  }

  /**
   * With scrap=true the topmost child is removed even if it is hidden. Otherwise the given view is
   * removed, or the top visible view when the given one is not here. Listeners are told about the
   * new top visible view even when nothing was removed.
   */
  public BaseScene popView(BaseScene w_, boolean scrap) {
    BaseScene wi = null;
    if (scrap) {
      int len = getViewCount();
      if (len > 0) {
        wi = getViewAt(len - 1);
      }
    } else {
      // A given view counts only when it is a child; when it is null or not a child, the top
      // visible view is taken instead.
      wi = w_ != null && getViewCount() > 0 && indexOfView(w_) != -1 ? w_ : getTopVisibleView();
    }
    if (wi != null) {
      removeChildAt(indexOfChild(wi), true);
      updateViewFlags();
    }

    BaseScene wf = getTopVisibleView();
    if (wf != null) {
      for (int a = 0; a < listeners.getSize(); a++) {
        StateListener ml = (StateListener) listeners.elementAt(a);
        ml.onStateChanged(wf);
      }
    }
    return wi;
  }

  public final void showView(BaseScene w_) {
    // Before the view opens, the current view is registered once as a load listener on any other
    // view, so it hears that view's loading; the view then opens into this screen with -3.
    BaseScene v = getCurrentView();
    if ((v != null) && (w_ != v)) {
      // set up listener for load/release...
      if (!w_.hasStateListener(v)) {
        w_.onAction((LoadListener) v);
      }
    }
    w_.openWith(this, -3);
  }

  // call whenever views are added or removed...
  protected void updateViewFlags() {
    boolean enable = true;
    boolean extend = true;
    // Walks from the top child down, carrying two running values: each view gets the values left
    // by the views above it, then a view lacking bit 64 turns enable off, and one lacking bit 128
    // turns extend off, for every view below it.
    for (int a = getViewCount() - 1; a >= 0; a--) {
      BaseScene w_ = getViewAt(a);

      if (!w_.hasFlagWord(3, 256)) {
        w_.setFlag(1, enable);
      }

      if (!w_.hasFlagWord(3, 512)) {
        Node root = w_.peekComponent();
        if (root != null) {
          root.setFlagState(extend);
        }
      }

      // For example, if the top view lacks bit 64, it is still enabled, but every view below it
      // gets flag 1 cleared unless it has bit 256.
      enable = enable && w_.hasFlagWord(3, 64);
      extend = extend && w_.hasFlagWord(3, 128);
    }
  }

  public int drainQueue() {
    int count = 0;
    // Pushes queued views in order until the front view may not stack, and returns how many were
    // pushed; a blocked front view also holds back every view behind it.
    while (deferred.getSize() > 0) {
      BaseScene wi = (BaseScene) deferred.firstElement();
      if (!canStack(wi)) {
        break;
      }
      deferred.take(0);
      pushView(wi);
      count++;
    }
    return count;
  }

  public void addAttachment(StateListener m_) {
    if (!listeners.contains(m_)) {
      listeners.add(m_);
    }
  }

  public void removeListener(StateListener m_) {
    listeners.remove(m_);
  }

  public BaseScene getCurrentView() {
    // Every lifecycle method reads the view through this overridable method, not through the
    // field.
    return getView();
  }

  protected final AudioMixer getHud() {
    return app.getAudio();
  }

  @Override
  public void setNode(Poolable a_) {
    // Handles pooled events of index 1 by key code: two codes raise or lower both sound volume
    // preferences by one and set this screen as the event's data, and 65541 gets this screen only
    // while the engine is busy; other codes and indices are left as they are.
    switch (a_.index) {
      case 1:
        switch (((DelayedEvent) a_).keyCode) {
          case -2147483642:
            PreferenceStore prefs = getScreenStack().getController().getListeners();
            prefs.incrementPreference("SOUND_VOLUME", 1);
            prefs.incrementPreference("SOUND_VOLUME_BACKGROUND", 1);
            a_.setData(this);
            break;
          case -2147483643:
            prefs = getScreenStack().getController().getListeners();
            prefs.incrementPreference("SOUND_VOLUME", -1);
            prefs.incrementPreference("SOUND_VOLUME_BACKGROUND", -1);
            a_.setData(this);
            break;
          case 65541:
            if (app.isBusy()) {
              a_.setData(this);
            }
            break;
        }
        break;
    }
  }

  public boolean handleAction(int a) {
    boolean handled = false;
    // Bit 2 puts the active menu into state 2 if there is one, and bit 1 asks for back only when
    // bit 2 found no menu; for example, 3 with no menu goes to requestBack and returns true, and 2
    // with no menu returns false.
    if ((a & 2) != 0) {
      StateNode menu = getActiveMenu();
      if (menu != null) {
        menu.setState(2);
        handled = true;
      }
    }
    if (!handled && (a & 1) != 0) {
      requestBack();
      handled = true;
    }
    return handled;
  }

  protected StateNode getActiveMenu() {
    BaseScene view = getCurrentView();
    Dispatcher m_ = view.createOverlay();
    // The instanceof test also turns a null overlay into a null result.
    return (m_ instanceof Dispatcher) ? m_.findDefaultTarget() : null;
  }

  public final void attach(Sprite m3_) {
    pendingRequest = (Sprite) m3_.copy();
    BaseScene v = getCurrentView();
    // For a view that is not inactive, a request with flag 2 marks the view pushed when the
    // request also has flag 128 or the view has bit 1 of word 3; the view then finishes its
    // transition.
    if (!v.isInactive()) {
      if (m3_.hasAnyFlag(2)) {
        if (m3_.hasAnyFlag(128) || v.hasFlagWord(3, 1)) {
          v.setPushed(true);
        }
      }
      v.finishTransition();
    }
  }

  public final void openRequest(int req, int type, ScreenParams prm_) {
    attach(new Sprite(req, type, prm_));
  }

  protected final void openWithParams(int req, int bgtype) {
    openRequest(req, bgtype, new ScreenParams());
  }

  public final void pushRequest(int req, int type) {
    attach(new Sprite(type, new ScreenParams(req)));
  }

  public final void openScreen(int req) {
    // openScreen and openModal are pushRequest with types 1 and 2.
    pushRequest(req, 1);
  }

  public final void openModal(int req) {
    pushRequest(req, 2);
  }

  public final void requestBack() {
    // Back is an open request with req -1 and type 4, carried in new default params.
    openWithParams(-1, 4);
  }

  public final boolean hasPendingRequest() {
    return pendingRequest != null;
  }

  final void dispatchRequest(Sprite child) {
    // The request travels as the current view's style, and getCurrentRequest reads it back from
    // there.
    getCurrentView().setStyle(child);
  }

  final Sprite getCurrentRequest() {
    BaseScene v = getCurrentView();
    return v.getStyle();
  }

  @Override
  protected void onAction(BoundingBox bg) {
    BaseScene v = getView();
    if (v != null) {
      v.layoutBounds(bg);
    }
  }

  @Override
  public void transformFromIndex(int index) {
    super.transformFromIndex(index);
    // After the base transform, a pending request becomes the stack's pending message when getX is
    // 1900 or 1901 or the current view is opened; otherwise it stays pending.
    if (pendingRequest != null) {
      boolean push = (getX() == 1900);
      push = push || (getX() == 1901);
      push = push || getCurrentView().isOpened();
      if (push) {
        getScreenStack().setPendingMessage(pendingRequest);
      }
    }
  }

  @Override
  protected void onKindSet(int kind) {
    super.onKindSet(kind);
    // The first call only drains; each later call also asks the resources for this kind, passing
    // the full-screen state and the count, so the third call passes 2.
    if (enterCount > 0) {
      getTitle().getResources().request(kind, isFullScreen(), enterCount);
    }
    // Draining waits while a request is pending or observers are present.
    if (!hasPendingRequest() && !hasObservers()) {
      drainQueue();
    }
    enterCount++;
  }

  public final void doNothing() {

  }

  @Override
  public void paint(Gfx g, Transform t, int l) {
    // Lays out each child view in index order from the bottom up, hidden ones included.
    int count = getViewCount();
    for (int a = 0; a < count; a++) {
      BaseScene w = getViewAt(a);
      w.layoutScene(g, t, l);
    }
  }

  @Override
  protected int defaultWordCount() {
    return 4;
  }

  public Bitmap2 loadScene(int w, int h) {
    // Renders into a temporary w by h handle from the root and disposes it afterwards, returning
    // null when no handle could be made.
    com.nornetor.d.gfx.Sprite bitmap = getTitle().getRoot().createHandle(w, h, 0);
    if (bitmap != null) {
      Bitmap2 bmp = renderSprite(bitmap);
      bitmap.dispose();
      return bmp;
    }
    return null;
  }

  public Bitmap2 loadSceneFromCanvas() {
    BoundingBox bg = getBounds();
    // The bounds are truncated to ints, and a zero or negative size returns null without creating
    // a handle.
    int w = (int) bg.getWidth();
    int h = (int) bg.getHeight();
    return (w > 0 && h > 0) ? loadScene(w, h) : null;
  }

  // if motion sensing is enabled, load the chart for the current view...
  protected void applyMotion(BaseScene w, boolean enable) {
    IntArray chart = w.getCachedIds();
    // Nothing changes unless the view has a cached id chart, the MOTION_SENSING_ENABLED option is
    // on and the input manager has a controller.
    if (chart != null && getScreenStack().getOptions().getBoolean("MOTION_SENSING_ENABLED")) {
      EventBuffer buf = app.getInputManager().getController();
      if (buf != null) {
        buf.setAll(chart, enable);
      }
    }
  }

  @Override
  public boolean canChange(LoadContext dir, int w, int h) {
    // Every change is accepted, and onChanged does nothing with it.
    return true;
  }

  @Override
  public void onChanged(LoadContext dir, int w, int h) {
  }
}
