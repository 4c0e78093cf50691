/*
 * An abstract editor screen for the current level's scene model. It offers selection, rotation,
 * reordering, copy, paste and delete of nodes, plus command views opened above it. Title buttons
 * 101..118 reach canHandle, which either acts on the editor's selection or opens a scene
 * registered under the button code. Entering state 2 binds the scene model, adds the selection
 * gadgets and an input flag; state 0 reverses this and saves the model. Command views are counted
 * against baseEntityCount, recorded in onPostLayout. Pointer events arrive through setNode and
 * onRecycle, and a drag rectangle selects nodes through setPointerActive, updateSelectionBox and
 * selectWithinBox. Subclasses supply the actual edits through the abstract hooks.
 */
package com.nornetor.d.ab.control;

import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.scene.NodeArrayFactory;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.Listener;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.listeners.Filter;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.d.pool.PoolCallback;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.n.texture.RoundRectNode;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.tag.Attribute;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Limb;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.GameScene;
import com.nornetor.d.al.a.scene.SceneTitle;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.InputManager;
import com.nornetor.input.event.PointHandler;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.al.layout.MultiTouchNode;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.al.layout.RenderListener;

import java.util.Hashtable;

/**
 * The listener, point and render interfaces let gadgets, pointers, render callbacks and the nodes
 * wired by detachNode all report back to this one object.
 */
public abstract class AbstractSceneEditor extends SceneTitle
    implements Listener, PointHandler, RenderListener, PoolCallback {

  // pairs of (type 508, command id) for the title buttons 101..118
  private final static PairSet commandMap = new PairSet(new int[] {
      508, 101,
      508, 102,
      508, 103,
      508, 104,
      508, 105,
      508, 106,
      508, 107,
      508, 108,
      508, 109,
      508, 110,
      508, 111,
      508, 112,
      508, 113,
      508, 114,
      508, 115,
      508, 116,
      508, 117,
      508, 118
  });
  
  /**
   * Static, so every instance shares it. copyPointBounds copies the corners into it first, which
   * lets the source and destination boxes be the same object.
   */
  private static final float[] tmpBounds = new float[4];
  
  /**
   * These five are created with createTrackedToggle, so they join selectionGroup. rotateGadget
   * holds button 111, which canHandle treats as delete.
   */
  private StateNode undoGadget, rotateGadget,
    scaleGadget, moveGadget, extraGadget;
  /**
   * Rebuilt on every onLayout; createSceneController registers it under id 114, so button 114
   * opens it through the lookupScene fallback in canHandle.
   */
  private IconBarView sceneController;

  /**
   * Stored by setPending and handed to executeCommand when a tap lands while a point is pending.
   */
  private Object overlayData;
  private String overlayName;
  /**
   * Anchor corner of the drag rectangle; Float.MAX_VALUE means no anchor yet, and setPointerActive
   * resets both to that.
   */
  private float startX, startY;
  /**
   * Snapshot of the top scene's visible count; pendingCommandCount and peekCommand measure command
   * views against it.
   */
  private int baseEntityCount;
  /**
   * One-shot: canRemove calls it once and clears it, and tryAddEntity clears it when a command
   * view opens.
   */
  private ItemSelectionListener pendingListener;
  /**
   * Only ever incremented, so nextTempName never retries a number it has already tried.
   */
  private int nameCounter;
  private String handlerName;
  /**
   * True only when the input flag 2 was added by this editor, so state 0 removes only a flag it
   * added itself.
   */
  private boolean savedEditFlag;
  
  private EntityScene sceneModel;

  private CameraController controller;

  /**
   * updateSelectionState does nothing while this is null.
   */
  private Limb actionGroup;

  /**
   * toggleGadget is built with createToggleGadget and so stays outside selectionGroup; the others
   * here join it.
   */
  private StateNode toggleGadget,
    zoomGadget, snapGadget,
    gridGadget, deleteGadget, selectGadget,
    cloneGadget, panGadget,
    flipGadget, alignGadget;
  
  /**
   * Read and written only through setEditable and isEditable; setAndApplyEditable does not touch
   * it.
   */
  private boolean editable=true;
  
  // nodes gathered from the scene model by rebuildItems()
  private ObjectArray items = new ObjectArray(16);

  // the tracked gadgets, added to or removed from the action group together
  private ObjectArray selectionGroup = new ObjectArray(5,5);

  // registered scenes by id
  private final Hashtable widgetsById = new Hashtable();

  /**
   * Mode codes handed to createGadget in attachTitleNode; gadgets built with Integer.MIN_VALUE get
   * none of them.
   */
  private int defaultToggleId = 69;
  /**
   * Both are -1 when no point is pending; onRecycle tests only pendingX.
   */
  private int pendingX= -1;
  private int pendingY=-1;
  private int snapTypeId = 8;
  private int rotateTypeId = 67;
  private int gridTypeId = 86;
  private int moveTypeId = 83;
  private int deleteTypeId = 70;
  private int panTypeId = 44;
  private int flipTypeId = 46;
  private int alignTypeId = 82;
  
  /**
   * Receives the pointer data on event index 16 ... 64 in setNode.
   */
  private Vector3 tmpMatrix = new Vector3();
  /**
   * Drag rectangle in the coordinates passed to handlePoint; isZero means nothing has been dragged
   * yet.
   */
  private BoundingBox2 selectionBox = new BoundingBox2();
  /**
   * Starts at -1, so the first 106 press passes pendingGroup+1 = 0 to MathUtil.wrapRange.
   */
  private int pendingGroup = -1;
  /**
   * Never changed here; getEntityCount returns it.
   */
  private int editorMode = 2;
  private int viewMode = 0;
  private final ObjectArray scratchList = new ObjectArray(8, 16);
  /**
   * Filled by loadIdentity in layerChanged; only element 0 is read, as the angle to snap.
   */
  private final float[] scratchFloats = new float[4];
  private Attribute attribute; 
  
  public AbstractSceneEditor(SocialScene app, int flags, 
      int div, ViewConfig cfg, 
      Attribute data) {
    super(app, flags, div, cfg);
    this.attribute = data;
    // Applies the base-screen setup before merging the shared button pairs into region 0.
    setSlot(3, 4);
    resetOpenerType();
    resetDivider();
    clearBackground();
    mergeRegion(0, commandMap);
  }
  
  protected final Attribute getSettings() {
    return attribute;
  }
  
  protected void setEditable(boolean onOff) {
    editable=onOff;
  }
  
  protected final boolean isEditable() {
    return editable;
  }
  
  protected void setSceneModel(EntityScene value) {
    sceneModel = value;
  }

  public final EntityScene getSceneModel() {
    return sceneModel;
  }
    
  protected final CameraController getController() {
    return controller;
  }

  /**
   * Auto-scroll is on only when no command view is open above the editor. A negative count, once
   * views fall below the snapshot, also turns it off.
   */
  protected void refreshController() {
    CameraController controller = this.controller;
    if (controller != null) {
      controller.setAutoScroll(
          pendingCommandCount()==0);
    }
  }

  /**
   * Gathers every node of the scene into a temporary array, then keeps only the GridUtil matches.
   * Clearing items first keeps entries from an earlier scene out of the rebuilt list.
   */
  protected void rebuildItems(EntityScene scene) {
    ObjectArray flat = new ObjectArray(items.getSize(), 
        items.getGrowth(), NodeArrayFactory.getInstance());
    NodeUtils.collectAll(scene, flat);
    items.clear();
    GridUtil.collectMatches(flat, true, 13, 
        -2, items);
  }

  protected final ObjectArray getItems() {
    return items;
  }

  /**
   * Searches only the list built by rebuildItems, so it sees nothing before bindScene has run.
   */
  protected final SceneNode findItem(String name) {
    return (SceneNode) NameSearch.findNameIn(items, 
        name, 0);
  }
  
  /**
   * State 2 is the state in which onStateChanged binds the scene model.
   */
  public boolean isActive() {
    return state==2;
  }

  /**
   * The editor's selection is cleared before the mode changes, so no nodes stay selected across
   * modes.
   */
  protected void setViewMode(int value) {
    clearSelectionState();
    viewMode=value;
  }

  public final int getViewMode() {
    return viewMode;
  }
  
  @Override
  protected void onLayout() {
    super.onLayout();
    sceneController = createSceneController();
  }

  protected IconBarView createSceneController() {
    return (IconBarView) createEntity(
        576, 0, 114);
  }

  // takes the scene model from the current level
  @Override
  public void onEnter() {
    BaseGameScreen level = (BaseGameScreen) 
        getGameManager();
    // The current scene must be a BaseGameScreen.
    setSceneModel(level.getCurrentLevel().getRun());
    // The model is set before super.onEnter so code run from it already sees the new level's
    // scene.
    super.onEnter();
  }
  
  @Override
  protected void attachTitleNode(SceneNode parent) {
    super.attachTitleNode(parent);
    // Buttons 101 to 115 get gadgets here. 108 and 110 get z-order 4 and the rest get 1.
    // zoomGadget is added first, so it is element 0 of selectionGroup, the probe used by
    // updateSelectionState.
    toggleGadget = createToggleGadget(101, defaultToggleId);
    zoomGadget = createTrackedToggle(102, snapTypeId);
    snapGadget = createTrackedToggle(103, rotateTypeId);
    gridGadget = createTrackedToggle(104, gridTypeId);
    deleteGadget = createTrackedToggle(115, Integer.MIN_VALUE);
    selectGadget = createTrackedToggle(105, moveTypeId);
    cloneGadget = createTrackedToggle(106, Integer.MIN_VALUE);
    undoGadget = createTrackedToggle(107, Integer.MIN_VALUE);
    flipGadget = createTrackedGadget(108, flipTypeId, 4);
    panGadget = createTrackedGadget(110, panTypeId, 4);
    alignGadget = createTrackedToggle(109, alignTypeId);
    rotateGadget = createTrackedToggle(111, deleteTypeId);
    scaleGadget = createTrackedToggle(112, Integer.MIN_VALUE);
    moveGadget = createTrackedToggle(113, Integer.MIN_VALUE);
    extraGadget = createTrackedToggle(114, Integer.MIN_VALUE);
  }

  /**
   * A second registration with the same id replaces the first in the table.
   */
  protected BaseScene registerScene(
      BaseScene model, int id) {
    model.setKind(id);
    widgetsById.put(new Integer(id), model);
    return model;
  }

  // only finds scenes added with registerScene()
  protected BaseScene lookupScene(
      int id) {
    return (BaseScene) (
        widgetsById.get(
            new Integer(id)));
  }

  @Override
  protected void onPostLayout() {
    super.onPostLayout();
    // Makes this screen's component the root's last node; onDeactivate resets it.
    getDefaultComponent().findRoot().setLastNode(getDefaultComponent());
    // views above this count are commands opened by this editor
    baseEntityCount = getSceneManager().getVisibleCount();
    refreshController();
  }

  @Override
  protected void onDeactivate() {
    // Runs before super.onDeactivate, while the scene stack still reflects the editor's command
    // views.
    refreshController();
    getDefaultComponent().findRoot().resetLastNode();
    super.onDeactivate();
  }
  
  @Override
  public void onChanged(LoadContext child, int code, int index) {
    super.onChanged(child, code, index);
    // Only changes at index 0 from a BaseScene child count as a selection change.
    if ((child instanceof BaseScene)
        &&(index==0)) {
      onSelectionChanged();
    }
  }
  
  protected void onSelectionChanged() {
    refreshController();
  }

  // the topmost command view opened above this editor, or null
  protected BaseScene peekCommand() {
    // Example: with baseEntityCount 3, a visible count of 4 returns the top view, and 3 returns
    // null.
    AppScreen current = getGameManager().getTopScene();
    if (current.getVisibleCount()>baseEntityCount) {
      return current.getTopVisibleView();
    } else {
      return null;
    }
  }

  protected final int pendingCommandCount() {
    return getGameManager().getTopScene().getVisibleCount()-baseEntityCount;
  }

  /**
   * Returns true whenever w was accepted, even if a non-empty queue on the top scene kept it from
   * being shown now. Showing a view first drops any pending point and one-shot listener.
   */
  public boolean tryAddEntity(BaseScene w) {
    if (!w.isShowing()&&!w.isClosing()) {
      clearPending();
      requestCallback((ItemSelectionListener)null);
      w.onAction(this);
      AppScreen current = getGameManager().getTopScene();
      if (current.getQueueSize()==0) {
        current.showView(w);
        onSelectionChanged();
      }
      return true;
    } else {
      return false;
    }
  }
  
  protected void applyCommand(BaseScene w) {
    BaseScene last = peekCommand();
    // close the current command first, unless a list view
    // replaces a listener view
    if ((last!=null)
        && (!(last instanceof Listener) 
          || !(w instanceof LabelSelectorView))
        && !last.isInactive()) {
      last.finishTransition();
      last.updateState();
    }

    // When w is already the top command it is only finished and updated above, not added a second
    // time.
    if (last!=w) {
      tryAddEntity(w);
    }
  }

  public BaseScene createEntity(int programUrl, int entityUrl, int id) {
    // Each created view gets an ItemState bound to this editor.
    BaseScene w = getApp().findWidget(programUrl,entityUrl,new ItemState(this));
    w.addFlagsAt(2, 16);
    w.addFlagsAt(3, 192);
    // this id is never registered
    if (id!=589505315) {
      registerScene(w, id);
    }
    ((SceneTitle)w).showOverlay(
        "sceneOverlayBBoxEditor", 
        "sceneOverlayBBoxCoverageEditor");
    return w;
  }

  /**
   * The result is cast to LabelSelectorView, so program 575 with this kind must produce one. tick
   * runs after the labels, scale and handler are set.
   */
  public LabelSelectorView createWidget(int kind, 
      float depth, 
      String[] content, 
      ElementCounter handler,
      int id) {
    LabelSelectorView w = (LabelSelectorView)
        createEntity(
            575, kind, id);
    w.onAction(this);
    w.setLabels(content);
    w.setScale(depth);
    w.accepts(handler);
    w.tick();
    return w;
  }

  public LabelSelectorView createWidget(int thisUrl, 
      float scale, 
      String content, 
      ElementCounter handler, 
      int id) {
    // A null label gives a null label array, and no selection index is set.
    LabelSelectorView w = createWidget(thisUrl,scale,(content == null)?null:new String[] { content }, handler, id);
    if (content != null) {
      // Uses handlerIndexOf, which returns 0 unless overridden.
      w.setSelected(handlerIndexOf(content));
    }
    return w;
  }

  public void requestCallback(
      ItemSelectionListener value) {
    pendingListener = value;
  }
  
  /**
   * The sprite id doubles as the gadget's kind; the code becomes the component mode and the last
   * argument its z-order.
   */
  protected StateNode createGadget(int urlSprites, int code,
      int angle) {
    StateNode g = getApp().addEmptyNode(urlSprites);
    g.getDefaultComponent().setMode(code);
    g.getDefaultComponent().setZOrder(angle);
    g.setKind(urlSprites);
    g.onAction(this);
    return g;
  }

  protected final StateNode createToggleGadget(int urlSprites, int code) {
    return createGadget(urlSprites, code, 1);
  }

  protected final StateNode createTrackedGadget(int id, int key, int mode) {
    StateNode g = createGadget(id, key, mode);
    selectionGroup.add(g);
    return g;
  }

  protected final StateNode createTrackedToggle(int id, int key) {
    return createTrackedGadget(id, key, 1);
  }

  @Override
  public void setNode(Poolable evt) {
    if (evt instanceof GestureEvent) {
      GestureEvent e = (GestureEvent)evt;
      Pointer p = e.getPointer();
      // 16 closes the top command view, 32 ends a drag rectangle if one is showing, and 64 copies
      // the pointer into tmpMatrix.
      switch (evt.index) {
      case 16: {
        BaseScene w = peekCommand();
        // The event is claimed and the pointer consumed even when the top view is already
        // inactive. Only a pointer not yet ended gets this far.
        if ((w!=null)&&!p.isEnded()) {
          evt.setData(this);
          p.markEnded();
          if (!w.isInactive()) {
            w.finishTransition();
            clearPending();
          }
        }
        break;
      }
      case 32:
        if (isEditing()) {
          // Passing the pointer makes setPointerActive turn the dragged box into a selection
          // before hiding the rectangle.
          setPointerActive(false, e.getPointer());
          evt.setData(this);
        }
        break;
      case 64:
        p.applyTo(tmpMatrix);
        break;
      }
    }
  }
  
  @Override
  public void onRecycle(Poolable evt) {
    // Example: index 256 has a bit inside 0x1bf0, so it passes the mask; only 256 is handled
    // below, and only in state 2.
    if ((state == 2) && ((evt.index & 0x1bf0) != 0)) {
      Pointer p = ((GestureEvent)evt).getPointer();
      if ((evt.index == 256) && !p.isEnded()) {
        MultiTouchNode m = sceneModel.getEditor();
        // A tap while the editor node reports a nonzero size clears the selection. Otherwise a
        // point stored by setPending or onEntry runs executeCommand; pendingX of -1 means
        // none is stored.
        if (sceneModel.computeSize((Node) m, (ObjectArray) null)>0) {
          clearSelectionState();
        } else if (pendingX!=-1) {
          executeCommand(p, findItem(overlayName),
            pendingX, pendingY, overlayData);
          evt.setData(this);
        }
      }
    }
  }

  @Override
  public void handlePoint(
      float x, float y) {
    // Called while setPointerActive(true) has made this editor the controller's gesture handler.
    updateSelectionBox(x, y);
  }
  
  /**
   * Binding attaches the editor as observer, resets a GameSession, moves the scene to transform 0
   * and rebuilds items. On gain, each child of every item goes through detachNode so flagged
   * components report back to this editor.
   */
  protected void bindScene(
      EntityScene scene, 
      boolean gained) {
    scene.clearTarget();
    if (gained) {
      scene.addObserver((Object) this);
    } else {
      scene.removeObserver((Object) this);
    }
    if (scene instanceof GameSession) {
      ((GameSession)scene).restart();
    }
    scene.transformFromIndex(0);
    this.rebuildItems(scene);
    if (gained) {
      ObjectArray items = getItems();
      int count = items.getSize();
      for (int i = 0; i < count; i++) {
        SceneNode item = (SceneNode) (items.elementAt(i));
        ObjectArray children = item.getChildList();
        if (children != null) {
          detachAll(children);
        }
      }
    }
  }

  @Override
  protected void onStateChanged(int oldState, int newState) {
    super.onStateChanged(oldState, newState);
    EntityScene scene = getSceneModel();
    
    switch(newState) {
    case 0:
      // close all commands opened above this editor
      while (pendingCommandCount()>0) {
        peekCommand().updateState();
      }

      setAndApplyEditable(false);

      if (scene!=null) {
        setModelState(0);
        clearPending();
        // The model is saved before it is unbound and its items rebuilt.
        scene.save();
        bindScene(scene, false);
      }
      if (savedEditFlag) {
        getGame().getInputManager().removeFlags(2);
        savedEditFlag=false;
      }
      break;
    case 2:
      InputManager im = getGame().getInputManager();
      // remember whether the flag was added here, so it is removed again on hide
      if (!im.hasAnyFlag(2)) {
        im.addFlags(2);
        savedEditFlag=true;
      }
      setAndApplyEditable(true);
      if (scene!=null) {
        setModelState(2);
        bindScene(scene, true);
        // setViewMode also clears the editor's selection, so a new session starts with nothing
        // selected.
        setViewMode(0);
      }
      break;
    }
  }

  /**
   * The top scene's current view must be a GameScene. It always returns true, so button 101 always
   * counts as handled.
   */
  public boolean commitEdit() {
    ((GameScene)(getGameManager().getTopScene().getCurrentView())).togglePause();
    return true;
  }
  
  private void setModelState(int mode) {
    EntityScene scene = sceneModel;
    if (scene!=null) {
      MultiTouchNode editor = scene.getEditor();
      if (editor!=null) {
        editor.setChildMode(mode);
      }
    }
  }

  /**
   * Stops after getNonNullCount non-null entries and skips nulls. Example: [a, null, b] has count
   * 2, so a and b are handled and the loop ends at index 2.
   */
  protected final void detachAll(ObjectArray children) {
    int jobs = children.getNonNullCount();
    int j=0;
    for (int i=0;j<jobs;i++) {
      SceneNode f = (SceneNode) (children.elementAt(i));
      if (f!=null) {
        detachNode(f);
        j++;
      }
    }
  }

  // links the node's component back to this editor
  protected final void detachNode(SceneNode node) {
    // Only nodes carrying flag 65536 are wired, and ensureComponent runs first so peekComponent
    // has a component to return.
    if (isDetachable(node)) {
      node.ensureComponent();
      Node g = node.peekComponent();
      if (g instanceof com.nornetor.d.al.layout.Listener) {
        ((com.nornetor.d.al.layout.Listener) g).setNode(this);
      }
    }
  }

  protected boolean isDetachable(SceneNode f) {
    return f.hasFlag(65536);
  }

  public void setPending(int x, int y,
      Object overlay, String overlayName) {
    this.pendingX = x;
    this.pendingY = y;
    this.overlayData = overlay;
    this.overlayName= overlayName;
  }

  protected final void clearPending() {
    setPending(-1, -1, null, null);
  }

  @Override
  public void onEntry(
      Object overlay,
      int x, int y,
      Object grid
  ) {
    // A grid entry stores the grid as overlay data with no overlay name.
    setPending(x, y, grid, null);
  }

  /**
   * Hook for attaching a child; swapNode calls it between clearing and rewiring the component.
   */
  protected void applyChain(SceneNode parent, SceneNode child) {
    parent.addChild(child);
  }

  protected void swapNode(SceneNode parent, SceneNode child) {
    // Clearing the component first makes detachNode's ensureComponent build a fresh one for the
    // new parent.
    child.setComponent((Node) null);
    applyChain(parent, child);
    detachNode(child);
    child.peekComponent().refreshOwner();
  }

  // a "#<counter>" name not yet used in the scene model
  protected final String nextTempName() {
    EntityScene scene = getSceneModel();
    while (true) {
      // Example: with nameCounter 0 and "#0" already tagged in the scene, "#1" is returned and the
      // counter is left at 2.
      String name = "#" + Integer.toString(nameCounter++);
      if (NodeUtils.findByTag(scene, 2, name)==null) {
        return name;
      }
    }
  }

  protected void setHandlerName(String value) {
    handlerName = value;
  }

  protected final String getHandlerName() {
    return handlerName;
  }
  
  @Override
  protected boolean canHandle(SceneNode bu) {
    // Only buttons the base screen did not handle are processed, keyed by the button's getY code.
    boolean b = super.canHandle(bu);
    if (!b) {
      int code = bu.getY();
      switch (code) {
      case 101:
        b = commitEdit();
        break;
      case 102: {
        // Selects every node under the editor root, in depth order, through the subclass
        // canSelect.
        Node src=getSceneModel().getEditor().getRootNode();
        if (src!=null) {
          ObjectArray q=collectSorted(src, 1);
          int count=q.getSize();
          for (int i=0;i<count;i++) {
            canSelect((SceneNode)q.elementAt(i));
          }
          b = true;
        }
        break;
      }
      case 103: {
        // stores copies of the selected nodes with their parents' names
        ObjectArray q = collectEditorItems(1);
        int count = q.getSize();
        if (count>0) {
          SceneNode[] originals = new SceneNode[count];
          SceneNode[] copies = new SceneNode[count];
          q.copyInto(originals);
          ObjectArrayUtil.copyAll(originals, copies);
          String[] parentNames = new String[count];
          for (int i = 0; i<count;i++) {
            parentNames[i] = originals[i].getParent().getName();
          }
          // The copies and parent names are stored together under one settings key, which button
          // 104 reads back.
          getSettings().set("SENTITIES_AND_PARENT_INDICES", new NodeUpdater(copies, parentNames));
          setHandlerName((String) null);
          b = true;
        }
        break;
      }
      case 104: {
        Attribute attr = getSettings();
        if (attr.hasName("SENTITIES_AND_PARENT_INDICES")) {
          NodeUpdater u = (NodeUpdater) attr.getValue();
          // The current selection is cleared before NodeUpdater re-creates the stored nodes
          // through this editor.
          sceneModel.getEditor().clearChildren();
          u.update(this);
          b = true;
        }
        break;
      }
      case 105:
        setPointerActive(true, (Pointer) null);
        b = true;
        break;
      case 106: {
        int count = getDefaultCount();
        // Advances the handler index, wrapped by MathUtil.wrapRange against getDefaultCount;
        // setHandlerIndex then clears the selection.
        setHandlerIndex(MathUtil.wrapRange(pendingGroup+1,0,count));
        b = true;
        break;
      }
      case 107:
      case 108:
      case 109:
      case 110: {
        ObjectArray q = collectEditorItems(2);
        int count = q.getSize();
        if (count>0) {
          float radians;
          // 107 and 109 turn by plus or minus getDefaultRotation (pi/4), 108 and 110 by plus or
          // minus getDefaultAngle (2 degrees).
          switch(code) {
          case 107:
            radians=getDefaultRotation();
            break;
          case 108:
            radians=getDefaultAngle();
            break;
          case 109:
            radians=-getDefaultRotation();
            break;
          default:
            radians=-getDefaultAngle();
            break;
          }
          Vector3 constants = Vector3.obtain();
          // The first node in depth order gives the pivot shared by every step; obtain and release
          // must stay paired.
          SceneNode root = (SceneNode) (q.elementAt(0));
          root.getWorldTransform().getVector(constants);
  
          for (int i = 0; i<count; i++) {
            SceneNode action = (SceneNode) (q.elementAt(i));
            applyAngleStep(action, radians, constants);
          }
          Vector3.release();
          b = true;
        }
        break;
      }
      case 111: {
        ObjectArray q = collectEditorItems(2);
        if (q.getSize()==1) {
          // Deletes only when exactly one node is selected; otherwise the button falls through to
          // the lookupScene check below.
          deleteNode((SceneNode) q.elementAt(0));
          b = true;
        }
        break;
      }
      case 112:
      case 113: {
        ObjectArray q = collectEditorItems(2);
        int count = q.getSize();
        if (count>0) {
          // per parent: how many of its children were already moved to the front
          ObjectArray parents = new ObjectArray(1, 4);
          IntArray moved = new IntArray(1, 4);
          for (int j = 0; j<count; j++) {
            SceneNode action = (SceneNode) (q.elementAt(j));
            SceneNode parent2 = action.getParent();
            // Children of a parent with flag 32768 are not moved, but b is still set below so the
            // button counts as handled.
            if (!parent2.hasFlag(32768)) {
              int k = parents.indexOf(parent2);
              if (k==-1) {
                parents.add(parent2);
                k = moved.getSize();
                moved.add(0);
              }
              // front counts the selected children of this parent moved so far. For 112, each next
              // one goes just after the previous one, which keeps their order; 113 sends each to
              // the last index.
              int front = moved.get(k);
              ObjectArray siblings = parent2.getChildList();
              int n = siblings.indexOf(action);
              if (code==112) {
                if (n!=front) {
                  siblings.rotateRange(n,front);
                }
              } else { 
                int last = siblings.getSize()-1;
                if (n!=last) {
                  siblings.rotateRange(n,last);
                }
              }
              front++;
              moved.setAt(front, k);
            }
            b = true;
          }
        }
        break;
      }
      case 115:
        handleSelection(collectEditorItems(3));
        b = true;
        break;
      default:
        break;
      }
      // Example: button 114 has no case above, so it opens the sceneController registered under
      // 114.
      if (!b && bu.getX()==508) {
        BaseScene w = lookupScene(code);
        if (w!=null) {
          applyCommand(w);
          b=true;
        }
      }
    }
    return b;
  }

  /**
   * selectionGroup is added or removed as a whole, so testing its first element shows whether all
   * of it is in actionGroup.
   */
  protected void updateSelectionState(
      boolean isEditing) {
    Limb group = actionGroup;
    if (group!=null) {
      if (isEditing) {
        if (!group.hasChild((SceneNode) selectionGroup.elementAt(0))) {
          actionGroup.addAll(selectionGroup);
        }
      } else if (group.hasChild((SceneNode) selectionGroup.elementAt(0))) {
        actionGroup.removeAll(selectionGroup);
      }
    }
  }

  protected void setAndApplyEditable(boolean isEditing) {
    updateSelectionState(isEditing);
    getDefaultComponent().setVisible(isEditing);
  }
  
  // shows or hides the selection rectangle; on hide, the
  // dragged box is applied as a selection
  protected void setPointerActive(boolean onOff, Pointer pointer) {
    // Child 0 is the rectangle shape drawn by updateSelectionBox.
    RoundRectNode shape = (RoundRectNode) getChildAt(0);
    if (!onOff) {
      if ((pointer!=null)&&!selectionBox.isZero()) {
        // Works on a pooled copy so selectionBox can be cleared below; releaseAll returns that
        // copy.
        BoundingBox2 r = BoundingBox2.copyOf(selectionBox);
        copyPointBounds(pointer, r, r);
        selectWithinBox(r);
        BoundingBox2.releaseAll();
      }
      controller.setGestureHandler((PointHandler) null);
    } else {
      controller.setGestureHandler((PointHandler) this);
    }
    // Resets the shape to a unit rectangle and clears the anchor and box, so the next drag starts
    // from its own first point.
    RenderHelper.addRect(shape, 0.0F, 0.0F, 1.0F, 1.0F);
    shape.setVisible(onOff);
    startX=Float.MAX_VALUE;
    startY=Float.MAX_VALUE;
    selectionBox.clear();
  }
  
  protected boolean isEditing() {
    // Reads flag 1024 of the rectangle that setPointerActive shows and hides.
    return (getChildAt(0).hasFlag(1024));
  }
  
  protected void updateSelectionBox(float x, float y) {
    RoundRectNode root = (RoundRectNode) getChildAt(0);
    if (startX==Float.MAX_VALUE) {
      startX=x;
      startY=y;
    }
    // setSorted keeps min below max whatever the drag direction.
    selectionBox.setSorted(startX, startY, x, y);
    SceneNode parent = root.getParent();
    Transform m = parent.getWorldTransform();
    // The box is mapped into the rectangle's parent space through the pooled inverse transform;
    // both pools are released at the end.
    Transform inverse = m.obtain(1);
    BoundingBox2 appbounds = BoundingBox2.obtain();
    getRoot().transferTo(parent, inverse);
    appbounds.setFromBox(selectionBox);
    appbounds.transform(inverse);
    RenderHelper.addBounds(root, appbounds);
    BoundingBox2.releaseAll();
    m.release(1);
  }
  
  protected final void setHandlerIndex(int value) {
    pendingGroup=value;
    clearSelectionState();
    onHandlerIndexChanged(pendingGroup);
  }
  
  /**
   * Index 0 refreshes every item; subclasses can react to the other indexes.
   */
  protected void onHandlerIndexChanged(int key) {
    if (key==0) {
      resetHandler();
    }
  }

  protected void clearSelectionState() {
    sceneModel.getEditor().clearChildren();
  }

  protected void resetHandler() {
    refreshItems(getItems());
  }

  protected void selectWithinBox(BoundingBox2 box) {
    // Each item whose own component, or else its parent's, is active has its children tested
    // against the region, which is released afterwards.
    BoundingVolume region = getSceneModel().getTransformState().setEntry(box);
    ObjectArray matches = getItems();
    int count = matches.getSize();
    for (int i=0; i<count; i++) {
      SceneNode node = (SceneNode) (matches.elementAt(i));
      Node bhv = node.peekComponent();
      if (bhv==null) {
        bhv = node.getParent().peekComponent();
      }
      if ((bhv!=null) && bhv.isActive()) {
        refreshMatching(node.getChildList(), region);
      }
    }
    region.release();
  }

  /**
   * With the base handlerIndexOf, which always returns 0, typeId 0 matches every named item and
   * any other id matches none.
   */
  protected void applyToItems(int typeId) {
    ObjectArray matches = getItems();
    ObjectArray q = new ObjectArray(0, matches.getSize());
    collectNamedItems(matches, q, typeId);
    if (q.getSize()>0) {
      refreshItems(q);
    }
  }

  /**
   * Refreshes the flagged children of each item that has a component of its own or on its parent.
   */
  private void refreshItems(ObjectArray matches) {
    int count=matches.getSize();
    for (int i=0; i<count; i++) {
      SceneNode node = (SceneNode) (matches.elementAt(i));
      Node bhv = node.peekComponent();
      if (bhv==null) {
        bhv = node.getParent().peekComponent();
      }
      if (bhv!=null) {
        releaseFlagged(node.getChildList());
      }
    }
  }
  
  protected void refreshMatching(ObjectArray list, 
      BoundingVolume region) {
    // Only nodes passing SelectableFilter are collected; inactive components are refreshed, except
    // on nodes whose getX is 2005.
    PooledValue collector = new PooledValue();
    SelectableFilter filter2 = new SelectableFilter();
    ObjectArray q3 = new ObjectArray(32);
    q3.clear();
    collector.reinit(q3,filter2);
    collectItemsWith(list, region, collector, 0);
    int i=0;
    int total = q3.getNonNullCount();
    for (int j=0; i<total;j++) {
      SceneNode node = (SceneNode) (q3.elementAt(j));
      if (node!=null) {
        Node bhv = node.peekComponent();
        if ((bhv!=null) && !bhv.isActive()
            && (node.getX()!=2005)) {
          bhv.refreshOwner();
        }
        i++;
      }
    }
  }
  
  protected void releaseFlagged(ObjectArray nodes) {
    int total = nodes.getNonNullCount();
    // The same null-skipping walk as detachAll: j indexes the array and i counts the non-null
    // entries.
    for (int i=0,j=0; i<total; j++) {
      SceneNode node = (SceneNode) (nodes.elementAt(j));
      if (node!=null) {
        if (node.hasFlag(65536)) {
          Node bhv = node.peekComponent();
          if ((bhv!=null) && !bhv.isActive()) {
            bhv.refreshOwner();
          }
        }
        i++;
      }
    }
  }

  private void collectNamedItems(ObjectArray from, ObjectArray to, int typeId) {
    for (int i=0,count=from.getSize(); i<count; i++) {
      SceneNode node = (SceneNode) (from.elementAt(i));
      if (node!=null) {
        String name = node.getName();
        if ((name!=null)&&(handlerIndexOf(name)==typeId)) {
          to.add(node);
        }
      }
    }
  }
  
  protected void collectItemsWith(ObjectArray from, 
      BoundingVolume with, 
      PooledValue to, int category) {
    NodeUtils.collectTargets(with, from, to, category);
  }
  
  // maps the corners of r through the pointer and stores the result in to
  protected void copyPointBounds(Pointer pointer, 
      BoundingBox2 r, BoundingBox2 to) {
    float[] q=tmpBounds;
    q[0]=r.minX;
    q[1]=r.minY;
    q[2]=r.maxX;
    q[3]=r.maxY;
    // Maps two points, the min and max corners, through the pointer.
    pointer.transformPoints(q, 2, 1);
    to.set(q[0],q[1],q[2],q[3]);
  }
  
  @Override
  public int countAccepts(SceneNode bu, int gestureType) {
    // Gesture type 0 is always refused; other types go to the base screen.
    if (gestureType==0) {
      return 0;
    } else {
      return super.countAccepts(bu, gestureType);
    }
  }

  @Override
  public boolean canAdd(SceneNode bigHand, 
      Vector3 parentScaledOffset, 
      Pointer pointer) {
    // Records the point but never accepts the add.
    controller.storePoint(pointer, parentScaledOffset);
    return false;
  }

  @Override
  public boolean canRemove(SceneNode floating, 
      Vector3 parentScaledOffset, 
      Pointer pointer) {
    controller.storePoint(pointer, parentScaledOffset);
    ItemSelectionListener listener = pendingListener;
    boolean b;
    // The listener fires once for the removed node and is then dropped, so canRemove returns true
    // for that call only.
    if (listener!=null) {
      listener.onItemSelected(floating);
      requestCallback((ItemSelectionListener)null);
      b=true;
    } else {
      b=false;
    }
    return b;
  }
  
  /**
   * Acts only when exactly one node is selected; handleNode's result is ignored.
   */
  protected boolean handleSelection(ObjectArray sel) {
    int count = sel.getSize();
    boolean b = true;
    if (count==1) {
      handleNode((SceneNode) (sel.firstElement()));
    } else {
      b=false;
    }
    return b;
  }

  @Override
  public void release(SceneNode target, Vector3 parentOffset) {
    Node bhv = target.peekComponent();
    // Every node under the owner of the target's component gets the same offset.
    Node root = bhv.findOwner();
    ObjectArray q = collectSorted(root, 2);
    int count = q.getSize();
    for (int i = 0; i<count; i++) {
      SceneNode next = (SceneNode) (q.elementAt(i));
      applyOffset(next, parentOffset);
    }
  }
  
  @Override
  public void layerChanged(SceneNode reference, 
      Vector3 corner00, 
      Vector3 scale, 
      boolean force) {
    Node bhv = reference.peekComponent();
    Node root = bhv.findOwner();
    ObjectArray q = collectSorted(root, 2);
    int total = q.getSize();
    
    BoundingBox bbox=BoundingBox.obtain();
    Transform bounds=reference.getTransform();
    Transform m=bounds.obtain(1);
    Vector3 rootTr = Vector3.obtain();
    Vector3 localOffset = Vector3.obtain();
    // For each other node under the owner, corner00 is moved into the node's frame and the
    // rotation is snapped to a quarter turn.
    for (int i = 0; i<total; i++) {
      SceneNode node = (SceneNode) (q.elementAt(i));
      if (node!=reference) {
        reference.transferTo(node, m);
        rootTr.set(corner00);
        m.addVector(rootTr, 1);
        m.loadIdentity(scratchFloats);
        // snap the rotation to the nearest quarter turn
        float angle=(float)Math.floor((scratchFloats[0]+0.7853982F)/1.5707964F)*1.5707964F; 
        localOffset.set(scale);
        localOffset.rotateXY(localOffset,angle);
        // The scale is rotated into the node's axes and made positive; without force it shrinks
        // instead of grows.
        localOffset.abs();
        if (!force) {
          localOffset.negate();
        }
        bbox.set(node.getBounds());
        // Example: scale x 0.5 with no rotation gives a bounds factor of 1.5 with force and 0.5
        // without. The node is then shifted by -corner times that offset.
        bbox.scale(localOffset.x+1.0F,localOffset.y+1.0F,localOffset.z+1.0F);
        NodeUtils.dispatchToTree(node, 2, 1);
        node.setBounds(bbox);
        rootTr.set(-rootTr.x*localOffset.x,-rootTr.y*localOffset.y,-rootTr.z*localOffset.z);
        node.getTransform().addVector(rootTr, 0);
        node.getValidTransform().setPositionAt(1, rootTr);
      }
    }
    bounds.release(1);
    // Releases the two Vector3 values obtained above.
    Vector3.releaseAll(2);
    BoundingBox.clearPool();
  } 
  
  protected void applyOffset(SceneNode floating, 
      Vector3 parentOffset) {
    floating.getValidTransform()
        .setPositionAt(1, parentOffset);
  }
  
  protected final void computeSize(Node selector, 
      ObjectArray bounds) {
    sceneModel.computeSize(selector, bounds);
  }

  // collects the nodes under root into a shared scratch list, sorted by tag
  protected final ObjectArray collectSorted(final Node root, final int tag) {
    // The result is the shared scratchList, cleared on every call. A caller must be done with it
    // before calling collectSorted or collectEditorItems again, including from canSelect,
    // applyAngleStep or applyOffset.
    ObjectArray action = scratchList;
    action.clear();
    computeSize(root, action);
    NodeUtils.sortByDepth(action, tag);
    return action;
  }

  /**
   * The nodes currently held by the model's editor node, sorted with the given tag.
   */
  protected final ObjectArray collectEditorItems(final int flags) {
    return collectSorted(sceneModel.getEditor(), flags);
  }
  
  /**
   * Returns editorMode, which starts at 2 and is never changed here.
   */
  public final int getEntityCount() {
    return editorMode;
  }
  
  @Override
  public void tick() {
    super.tick();
    // The app is flushed after the base tick has run.
    getApp().flush();
  }
  
  /**
   * Size of the cycle used by button 106; with 1, only index 0 is possible.
   */
  protected int getDefaultCount() {
    return 1;
  }

  public int handlerIndexOf(final String name) {
    return 0;
  }
  
  /**
   * Default keeps the given sibling; subclasses may choose another node.
   */
  protected SceneNode pickReplacement(SceneNode parent, 
      SceneNode child, SceneNode sibling) {
    return sibling;
  }

  /**
   * Called from onRecycle with the pending point, the item named by overlayName and the stored
   * overlay data.
   */
  protected abstract void executeCommand(Pointer p,
      SceneNode target, int x, int y, Object data);
  
  /**
   * Called once per selected node with the shared pivot taken from the first node's world
   * transform.
   */
  protected abstract boolean applyAngleStep(SceneNode node, 
      float radians,
      Vector3 rootOffset);

  /**
   * 2 degrees in radians, used by buttons 108 and 110.
   */
  protected float getDefaultAngle() {
    return 0.034906585F;
  }

  /**
   * pi/4 (45 degrees), used by buttons 107 and 109.
   */
  protected float getDefaultRotation(){ 
    return 0.7853982F;
  }
  
  protected abstract boolean canSelect(SceneNode f);

  protected boolean handleNode(SceneNode f) {
    return false;
  }

  protected abstract boolean deleteNode(SceneNode f);

  /**
   * Lets through only scene nodes whose component passes hasFlag(1049600); anything else is
   * rejected.
   */
  class SelectableFilter extends Filter {
    @Override
    public boolean accept(Object v) {
      if (v instanceof SceneNode) {
        Node bhv = ((SceneNode) v).peekComponent();
        if ((bhv!=null) && bhv.hasFlag(1049600)) {
          return true;
        }
      }
      return false;
    }
  }
}
