/*
 * Scene graph node that holds a slot array of child nodes, local and world transforms, a drawable
 * shape, an optional layout component and a state machine whose listeners can veto changes.
 * Structural edits go through setChild and removeChildAt, which fix parent links, move layout
 * components through setParent and propagateComponent, and raise flags that later passes read.
 * render walks the tree with a MatrixStack and rebuilds world transforms only where word-2 flags
 * mark them dirty, while setBounds and refreshBounds push bounds down and merge child bounds up
 * using further flag bits. Animation sampling, ray picking, bounding-box conversion between nodes
 * and mask orientation all reuse the transfer helpers, and several static scratch objects are
 * shared by every instance.
 */
package com.nornetor.d.scene;

import com.nornetor.d.gfx.Painter;
import com.nornetor.d.n.animation.AnimFactory;
import com.nornetor.d.n.animation.AnimMapper;
import com.nornetor.d.n.animation.CurveSet;
import com.nornetor.d.n.animation.Sampler;
import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.ContactFinder;
import com.nornetor.bounds.Ray3D;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene.Drawable;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.scene.Shape;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.MatrixStack;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.listeners.Closeable;
import com.nornetor.d.listeners.Filter;
import com.nornetor.d.listeners.IntNotifier;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.d.listeners.Resettable;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.engine.load.LoadListenerList;
import com.nornetor.d.node.Node;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.d.traverse.TreeWalker;
import com.nornetor.input.event.EventSink;
import com.nornetor.d.al.layout.RenderNode;

public class SceneNode extends Node implements 	   
    ItemContainer, LoadContext, EventSink, Sampler, Drawable, Closeable, Resettable
{
  /**
   * Receives the common ancestor from NodeUtils.relationOf in transferTo; shared by every
   * instance, so its content is only meaningful until the next transferTo call.
   */
  private static SceneNode[] scratchHolder = new SceneNode[1];
  /**
   * Scratch contact finder, list and filter used only by drawSelf, which clears and reinitializes
   * them on each call.
   */
  private static final ContactFinder contactFinder = new ContactFinder();
  private static final ObjectArray contactList = new ObjectArray(8, 16);
  private static final Filter contactFilter = new Filter();
  /**
   * Scratch vector overwritten by drawSelf and renderMask.
   */
  private static final Vector3 scratchVector = new Vector3();

  // -----------------------------------------------------------------
  
  private short cacheMode;
  // cached values
  protected int cachedBound;
  private int cachedOrder = Integer.MIN_VALUE;

  /**
   * Kept within 0 to 255 by setAlpha.
   */
  private short alpha = 255;
  
  /**
   * State id, -1 for nodes built with the stage constructor until the first setState.
   */
  protected int state;
  /**
   * Reset to 0 by setState and advanced by the index passed to onKindSet; distanceAt evaluates
   * children with flag 1 at their own elapsed value.
   */
  private int elapsed;
  /**
   * Holds either one listener directly or, once a second is added, a LoadListenerList holding all
   * of them.
   */
  private LoadListener stateListener;
  protected SceneNode parent;
  
  protected CurveSet behavior;
  Transform localTransform;  // parent and child can share a transform
  protected Transform worldTransform; // may be the same instance as localTransform

  /**
   * Used by applyMask in place of its argument when set; the copy constructor shares it rather
   * than copying it.
   */
  private SceneNode maskNode;
  
  protected Shape drawable;
    
  /**
   * Slot array that may contain null gaps, so the loops below count non-null entries separately
   * from the slot index.
   */
  protected ObjectArray children;
  /**
   * Layout counterpart of this node; its links mirror the scene tree through propagateComponent.
   */
  com.nornetor.d.al.layout.Node component;
  
  /**
   * Gets this node as user data when set; receives bounds from setEntry and applyFilter and
   * transforms from onKindSet and render.
   */
  private Controller2 filter;
  /**
   * Components owned by this node, notified through transformFromIndex and looked up by name.
   */
  private ObjectArray attachments; 

  // ------------------------------------------------------------------

  public SceneNode(SceneNode source)
  {
    // The state listener and parent are not carried over, so the copy starts detached and with no
    // listeners.
    super(source);
    state = source.state;
    elapsed = source.elapsed;
    stateListener = null;
    
    parent = null;
    
    cachedOrder = source.cachedOrder;
    behavior = (CurveSet)ObjectArrayUtil.copy(source.behavior);

    localTransform = (Transform)ObjectArrayUtil.copy(source.localTransform);
    Transform tfw = source.worldTransform;
    // Keeps the sharing of the source: when its world transform is its local one, the copy's world
    // transform is the copied local one rather than a second copy.
    if (tfw == source.localTransform)
      worldTransform = localTransform;
    else
      worldTransform = (Transform)ObjectArrayUtil.copy(tfw);
      
    maskNode = source.maskNode;
    drawable = (Shape)ObjectArrayUtil.copy(source.drawable);
    ObjectArray sourceChildren = source.children;
    if (sourceChildren != null)
    {
      // source child count: may have gaps
      int count = sourceChildren.getNonNullCount();
      // The copy keeps the source's slot layout, then every slot is emptied so children can be
      // placed one by one.
      children = (ObjectArray)sourceChildren.copy();
      children.nullifyAll();
      if (count > 0)
      {
        SceneNode[] array = (SceneNode[])sourceChildren.getArray();
        int cnt = 0;
        int i = 0;
        // Walks slots until all non-null children are seen. Example: source slots [a, null, b]
        // give count 2, and in the normal case the copies land at slots 0 and 2, keeping the gap.
        while (cnt < count)
        {
          SceneNode c = array[i];
          if (c != null)
          {
            // When getX() returns 10 only RenderNode children are copied, and they are packed from
            // slot 0 because the target index is the number already placed.
            if (getX() == 10)
            {
              // at layout depth only render nodes are copied, appended at the end
              if (c instanceof RenderNode)
              {
                SceneNode cp = (SceneNode)c.copy();
                // mark false keeps setParent from calling markDirty on this half-built node.
                cp.setParent(this, false);
                children.set(cp, children.getNonNullCount());
              }
            }
            else
            {
              SceneNode cp = (SceneNode)c.copy();
              cp.setParent(this, false);
              children.set(cp, i);
            }
            cnt++;
          }
          i++;
        }
      }
    }
    component = (com.nornetor.d.al.layout.Node)ObjectArrayUtil.copy(source.component);
    if (component != null)
    	component.setParent(this);
    Controller2 sourceFilter = source.filter;
    if (sourceFilter == null)
    	filter = null;
    else
    {
    	// The filter is copied and pointed at the copy through its user data, so it drives the
    	// copy and not the source.
    	filter = (Controller2)sourceFilter.copy();
    	filter.setUserData(this);
    }
    // Each copied attachment is re-owned by the copy.
    attachments = ObjectArray.copy(source.attachments);
    if (attachments != null)
    {
      int len = attachments.getSize();
      for (int i = 0; i < len; i++)
        ((NamedComponent)attachments.elementAt(i)).setOwner(this);
    }
  }

  public SceneNode(BaseScene stage, int depth, int bitfield)
  {
    super(stage, depth, bitfield);
    // -1 until a state is set through setState.
    state = -1;
    
    // by default, nodes are visible
    addFlags(1024);
    // Painter instances also get flag 2048.
    if (this instanceof Painter)
      addFlags(2048);
  }
  public SceneNode(BaseScene stage, int depth)
  {
    this(stage, depth, 0);
  }

  @Override
  public Object copy()
  {
    return new SceneNode(this);
  }

  /**
   * Casts the base class model to BaseScene.
   */
  public final BaseScene getStage() { return (BaseScene)getModel(); }
  
  // -----------------------------------------------------------------
  // Component interface.
  
  @Override
  public void close()
  {
    // With flag 262144 the node is unlinked from its parent and handed to the stage batch instead
    // of being disposed at once.
    if (hasFlag(262144)) 
    {
      SceneNode p = parent;
      if (p != null)
        p.removeChild(this);
      getStage().addToBatch(this);
    }
    else
      dispose();
  }

  @Override
  public void dispose()
  {
    // Children are closed first, then this node leaves its parent, then the base class and the
    // component are disposed.
    detachChildren();
    SceneNode p = parent;
    if (p != null)
      p.removeChild(this);
    super.dispose();
    com.nornetor.d.al.layout.Node c = component;
    if (c != null)
    {
      c.dispose();
      component = null;
    }
  }

  @Override
  protected void onRelease()
  {
    super.onRelease();
    // The behaviour is disposed on release.
    if (behavior != null)
    	behavior.dispose();
  }
  
  public final void detachChildren()
  {
    if (children != null)
    {
      int cnt = children.getNonNullCount();
      if (cnt > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        // Walks from the last slot down, skipping gaps, until cnt children have been closed; the
        // array reference is read once before any close runs.
        int n = children.getSize() - 1;
        for (int i = 0; i < cnt; n--)
        {
          SceneNode cp = array[n];
          if (cp == null)
            continue;
          cp.close();
          i++;
        }
      }
    }
  }
  
  /**
   * Closes every element of the list that lacks flag 4; every element must be a non-null
   * SceneNode.
   */
  public static void toStringArray(ObjectArray childList)
  {
    int len = childList.getSize();
    for (int i = 0; i < len; i++)
    {
      SceneNode child = (SceneNode)childList.elementAt(i);
      if (!child.hasFlag(4))
        child.close();
    }
  }

  @Override
  public void reset()
  {
    // A node without a local transform is left as it is.
    Transform tfs = localTransform;
    if (tfs != null)
      tfs.push();
  }

  // ------------------------------------------------------------------

  @Override
  public void transformFromIndex(int run)
  {
    // Passes the run on to the base class, the component, children carrying flag 1 and the
    // attachments.
    super.transformFromIndex(run);
    com.nornetor.d.al.layout.Node c = component;
    if (c != null)
      c.transformFromIndex(run);
    
    // Children are skipped when getX() returns 10.
    if (children != null && getX() != 10)
    {
      int cnt = children.getNonNullCount();
      if (cnt > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        int i = 0;
        for (int n = 0; i < cnt && n < array.length; n++)
        {
          SceneNode cp = array[n];
          if (cp == null) 
            continue;
          if (cp.hasFlag(1))
            cp.transformFromIndex(run);
          i++;
        }
      }
    }
    // Attachments are notified unless the state is 1.
    if (state != 1)
    {
      ObjectArray list = attachments;
      if (list != null)
        IntNotifier.notifyAllInt(list, run);
    }
  }

  @Override
  protected void onKindSet(int index)
  {
    Controller2 fn = filter;
    // A filter with a target that accepts the local transform sets word-2 bit 32768 here and
    // dispatches bit 65536 from the parent, so the next render reaches and recomputes this node.
    if (fn != null && fn.getTarget() != null && filter.canApply(localTransform))
    {
      addFlagsAt(2, 32768);
      NodeUtils.dispatchToSiblings(parent, 2, 65536);
    }
    // Drains pending state changes: each successful setState clears flag 4096, so the loop repeats
    // only while onStateChanged or a listener raises it again.
    while (isPendingState())
      setState(getNextState());
    // elapsed is advanced after the state loop, so a state entered here starts at this index
    // rather than at 0.
    elapsed += index;
  }

  public final void addAttachment(NamedComponent attachment)
  {
    // The list is created on first use with sizes 2 and 4.
    if (attachments == null)
      attachments = new ObjectArray(2, 4);
    attachments.add(attachment);
    attachment.setOwner(this);
  }

  protected final ObjectArray getAttachments()
  {
    return attachments;
  }

  public final NamedComponent findAttachment(String name)
  {
    ObjectArray list = attachments;
    // Returns null when no attachment was ever added.
    return list == null ? 
        null : 
        (NamedComponent)NameSearch.findNameIn(list, name, 0);
  }

  /**
   * Sets the next state to execute.
   *
   * @param invoke the id of the state to execute.
   * @return true if the state successfully changes.
   */
  public final boolean setState(int invoke)
  {
    int old = state;
    LoadListener sl = stateListener; 
    if (sl != null && !sl.canChange(this, old, invoke)) // listeners may veto the change
      return false;
    // A vetoed change leaves state, elapsed and the pending flag untouched.
    state = invoke;
    elapsed = 0;
    // Clears the pending flag that onKindSet loops on.
    removeFlags(4096); 
    onStateChanged(old, invoke);
    // The field is read again so that the listener in place after onStateChanged, which may have
    // changed it, is the one notified.
    LoadListener current = stateListener;
    if (current != null)
      current.onChanged(this, old, invoke);
    return true;
  }
  /**
   * Returns the current state.
   *
   * @return the id of the current state.
   */
  public final int getState() { return state; }

  /**
   * Returns whether a new state is pending. This is cleared
   * through a call to {@link #setState(int)}.
   * 
   * @return true if a new state is pending
   */
  public boolean isPendingState() { return hasFlag(4096); }
  /**
   * Returns the time elapsed since the state last changed. 
   * 
   * @return the elapsed count
   */
  public final int getElapsed() { return elapsed; }
  
  /**
   * Adds a listener which can veto and is notified of state changes.
   * 
   * @param listener the notification object
   */
  public final void onAction(LoadListener listener)
  {
    // The first listener is stored directly; the second replaces it with a LoadListenerList of
    // sizes 4 and 8 holding both.
    LoadListener sl = stateListener;
    if (sl == null)
      stateListener = listener;
    else
    {
      LoadListenerList lr;
      if (!(sl instanceof LoadListenerList))
      {
        lr = new LoadListenerList(4, 8);
        lr.add(stateListener);
        stateListener = lr;
      }
      else
        lr = (LoadListenerList)sl;
      lr.add(listener);
    }
    // Flag 512 records that an AnimMapper was added.
    if (listener instanceof AnimMapper)
      addFlags(512);
  }

  public final int getStateListenerCount()
  {
    LoadListener sl = stateListener; 
    if (sl instanceof LoadListenerList)
      return ((LoadListenerList)sl).size();
    // A single direct listener counts as 1.
    return sl != null ? 1 : 0;
  }
  public final LoadListener getStateListener(int index)
  {
    LoadListener sl = stateListener; 
    if (sl instanceof LoadListenerList)
      return ((LoadListenerList)sl).get(index);
    // A single direct listener answers only index 0; any other index gives null.
    if (sl != null && index == 0)
    	return sl;
    return null;
  }
  public void removeStateListener(LoadListener listener)
  {
    LoadListener sl = stateListener; 
    // Removing the direct listener clears the field; a list keeps its place even when one entry
    // remains.
    if (sl == listener)
      stateListener = null;
    else if (sl instanceof LoadListenerList)
      ((LoadListenerList)sl).remove(listener);
    // Flag 512 is cleared whenever the removed listener is an AnimMapper.
    if (listener instanceof AnimMapper)
      removeFlags(512);
  }
  public void clearStateListeners()
  {
    // Removes only AnimMapper listeners and leaves the rest, walking from the last index so
    // removals do not shift entries still to be visited.
    for (int i = getStateListenerCount() - 1; i >= 0; )
    {
      LoadListener l = getStateListener(i);
      if (l instanceof AnimMapper)
        removeStateListener(l);
      i--;
    }
  }

  public final boolean hasStateListener(LoadListener listener)
  {
    LoadListener sl = stateListener; 
    if (sl instanceof LoadListenerList)
      return ((LoadListenerList)sl).contains(listener);
    // With a direct listener this is an identity test; a null argument matches when no listener is
    // set.
    return listener == sl;
  }

  public final void addStateListenerIfAbsent(LoadListener listener)
  {
    // onAction alone would register the same listener twice.
    if (!hasStateListener(listener))
      onAction(listener);
  }
  
  // ------------------------------------------------------------------
 
  /**
   * Creates the component if not already present.
   * 
   * @return the component
   */
  public com.nornetor.d.al.layout.Node getComponent(int gid) 
  { 
    // Created lazily through the model with 10 and the given gid, then attached through
    // setComponent so the layout links are made.
    if (component == null)
    	setComponent((com.nornetor.d.al.layout.Node)getModel().newObjectNoData(10, gid));
    return component; 
  }
  public com.nornetor.d.al.layout.Node getDefaultComponent() 
  {
    return getComponent(0); 
  }  
  /**
   * If no component is set, try to force the creation of one.
   */
  public void ensureComponent()
  {
    // Depends on getResult(), which in this class returns null.
    if (peekComponent() == null)
      getResult(); 
  }

  /**
   * Sets the specified component to represent this node. This method handles the migration of any
   * child components to/from the new or detached component.
   * 
   * @param layoutNode the component
   */
  public void setComponent(com.nornetor.d.al.layout.Node layoutNode) 
  { 
	  com.nornetor.d.al.layout.Node c = component; 
    SceneNode p = parent;
    // The old component is unlinked from the layout tree only when it is linked to something: a
    // parent node or children of its own.
    if (c != null && (p != null || c.getChildCount() > 0))
      propagateComponent(false, p);
    component = layoutNode;
    if (layoutNode != null)
    {
    	layoutNode.setParent(this);
      // The new component is linked under the same conditions, with p passed so the children's
      // components move to it.
      if (p != null || component.getChildCount() > 0)
        propagateComponent(true, p); 
    }
  }
  public final com.nornetor.d.al.layout.Node peekComponent()
  {
    return component;
  }

  @Override
  public boolean accepts(Poolable poolable)
  {
    // Accepts only while visible and while word 1 has bit poolable.index set.
    return hasFlag(1024) && testFlagsAt(1, poolable.index, 1);
  }

  public void reapplyState(int run) 
  {   
    // Re-entering the current state resets elapsed, clears the pending flag and runs
    // onStateChanged and the listeners with old equal to new; a listener may still veto it.
    int state = this.state;
    setState(state);
  }

  /**
   * Preallocates a list of children, which can be populated using calls
   * to {@link #setChild(int, SceneNode)}.
   * 
   * @param count the number of null entries to reserve
   */
  public void initChildren(int count, int maxCapacity, int fixedCapacity)
  {
    // Replaces any existing list without detaching its children; count null slots are reserved.
    children = new ObjectArray(maxCapacity, fixedCapacity, createChildStore());
    if (count > 0)
      children.setSize(count);
  }
  public void initChildrenWithFlag(int count, boolean fixedCapacity)
  {
    // Example: initChildrenWithFlag(5, false) reserves 5 null slots with maximum capacity 5 and
    // fixed capacity 0.
    int n = resolveCapacity(count, fixedCapacity);
    initChildren(count, count, n);
  }

  protected ArrayFactory createChildStore()
  {
    return NodeArrayFactory.getInstance();
  }

  /**
   * @param cval the child index
   * @param child the child to add
   * @return any previous child at that index
   */
  public SceneNode setChild(int cval, SceneNode child)
  {
    // A node that was given no list (initChildren) gets one with its first child.
    if (children == null)
      initChildren(0, 8, 8);
    if (child == null)
      return takeChildAt(cval); // remove
    // Example: with 3 slots, setChild(5, c) adds 2 nulls and appends c at slot 5, while
    // setChild(1, c) overwrites slot 1 and detaches what was there.
    if (cval > children.getCapacity())
      children.ensureCapacity(cval + 1);
    int len = children.getSize();
    SceneNode oc;
    if (cval < len) // over-write
    {
      oc = (SceneNode)children.set(child, cval);
      if (oc != null)
        oc.setParent(null, true);
    }
    else
    {
      if (cval > len)
        children.addNulls(cval - len);
      children.add(child);
      oc = null;
    }
    // The child is linked, and its component moved, before its transform is marked, because
    // markTransformDirty dispatches through the parent field.
    child.setParent(this, true);
    child.markTransformDirty(); // after setParent
    
    // Bit 256 invalidates validateLayout; a child carrying 8192 or 16384 (24576) also dispatches
    // 16384 so that applyMask descends to it.
    NodeUtils.dispatchToSiblings(this, 0, 256);
    if (child.hasAnyFlag(24576))
      NodeUtils.dispatchToSiblings(this, 0, 16384);
    // Flag 32 records that the node has children; removeChildAt clears it when the last one goes.
    addFlags(32);
    return oc;
  }

  public final void setChildren(int loc, SceneNode[] nodeList)
  {
    // Places nodeList[i] at slot loc + i; a null entry removes what is there.
    for (int i = 0; i < nodeList.length; i++)
      setChild(loc + i, nodeList[i]);
  }
  
  public final int addChild(SceneNode child)
  {
    ObjectArray clst = children;
    int result = -1;
    if (clst != null) 
    {
      // With flag 32768 children are kept ordered through placeChild instead of filling free
      // slots.
      if (hasFlag(32768))
        result = placeChild(child, true);
      else
      {
        // reuse a free slot, otherwise append
        int i = children.indexOfFrom((Object)null, 0);
        if (i == -1)
        {
          int len = children.getSize();
          // An extra slot is made within capacity; otherwise, if the list can grow, the child is
          // appended at the end.
          if (children.getCapacity() > len)
          {
            children.setSize(len + 1);
            i = len;
          }
          else if (children.getGrowth() > 0) // grow
          {
            i = children.getSize();
          }
        }
        if (i != -1)
        {
          setChild(i, child);
          result = i;
        }
      }
    }
    // Returns the slot used, or -1 when the node has no child list or the list is full and cannot
    // grow; unlike setChild, this never creates a list.
    return result;
  }
  
  private int placeChild(SceneNode child, boolean create)
  {
    SceneNode[] array = (SceneNode[])children.getArray();
    // create is true at every call in this class, selecting comparison result 2.
    int op = create ? 2 : 1;
    int insertCount = children.getNonNullCount();
    int n;
    // Scans only the first getNonNullCount slots, so the ordered list is taken as packed. Example:
    // entries [a, b, c] with compareCells(b, child) == 2 insert the child at slot 1 and return 1.
    for (n = 0; n < insertCount; n++)
    {
      if (GridUtil.compareCells(array[n], child) == op)
      {
        insertChildAt(n, child);
        break;
      }
    }
    // With no match the child is appended after the last entry and insertCount is returned.
    if (n == insertCount)
    {
      setChild(insertCount, child);
    }
    return n;
  }
  
  public final void replaceChild(SceneNode child, SceneNode sc)
  {
    int n = indexOfChild(child);
    // A null replacement removes the child.
    if (sc == null)
      takeChildAt(n);
    else if (hasFlag(32768) && 
          children.getNonNullCount() != 1 && 
          !GridUtil.sameCell(child, sc))
    {
      // move position in array when the replacement belongs to a different cell
      removeChildAt(n, true);
      placeChild(sc, true);
    }
    else
      setChild(n, sc);
  }

  public final int insertChildAt(int pos, SceneNode child)
  {
    // A null is inserted first to shift later slots up, then setChild overwrites it, so no
    // previous child is detached.
    children.insert(null, pos);
    setChild(pos, child);
    return pos;
  }
  
  public final SceneNode removeChild(SceneNode child)
  {
    // Returns null without change when the child is not in the list.
    int i = children.indexOfFrom(child, 0);
    if (i == -1)
      return null;
    return takeChildAt(i);
  }
  
  public SceneNode removeChildAt(int cval, boolean take)
  {
    SceneNode old;
    // take removes the slot and shifts later entries down; otherwise the slot becomes a null gap.
    if (take)
      old = (SceneNode)children.take(cval);
    else
      old = (SceneNode)children.set(null, cval);
    if (old != null)
    {
      old.setParent(null, true);
      // Flag 32 is cleared once no child remains.
      if (children.getNonNullCount() == 0)
        removeFlags(32);
      NodeUtils.dispatchToSiblings(this, 0, 256);
    }
    return old;
  }

  public final SceneNode takeChildAt(int cval)
  {
    // Flag 16 chooses between shifting removal and leaving gaps.
    return removeChildAt(cval, hasFlag(16));
  }

  public final void addChildren(SceneNode[] nodeList)
  {
    for (int i = 0; i < nodeList.length; i++)
    {
      // Null entries are skipped, and children that addChild cannot place are dropped.
      if (nodeList[i] == null) 
    	  continue;
      addChild(nodeList[i]);
    }
  }

  public boolean hasAllChildren()
  {
    // Removes every child through takeChildAt; the result is false only if some removal returned
    // null.
    boolean result = true;
    if (children != null)
    {
      int count = children.getNonNullCount();
      if (count > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        boolean pool = hasFlag(16);
        int i = 0;
        int n = 0;
        while (i < count)
        {
          if (array[n] != null)
          {
            if (takeChildAt(n) == null)
              result = false;
            i++;
          }
          // When removal shifts (flag 16) the next child moves into slot n, so n advances only
          // when that slot is empty.
          if (!pool || array[n] == null)
            n++;
        }
      }
    }
    return result;
  }

  public final SceneNode getChild(int cval)
  {
    // Indexes slots, gaps included, while getChildAt counts only non-null entries. Example: for
    // slots [a, null, b], getChild(1) is null and getChildAt(1) is b.
    return children == null ? null : (SceneNode)children.elementAt(cval);
  }
  // ordinal
  public SceneNode getChildAt(int cval)
  {
    if (children == null)
      return null;
    
    int count = children.getNonNullCount();
    if (count > 0)
    {
      SceneNode[] array = (SceneNode[])children.getArray();
      int n = 0;
      for (int i = 0; i < count; n++)
      {
        SceneNode child = array[n];
        if (child == null) 
          continue;
        if (i == cval)
          return child;
        i++;
      }
    }
    return null;
  }

  public final int indexOfChild(SceneNode child)
  {
    // Requires a child list; returns -1 when the child is absent.
    return children.indexOfFrom(child, 0);
  }

  public final ObjectArray getChildList() { return children; }
  public final int getChildCount()
  {
    return children == null ? 0 : children.getNonNullCount();
  }
  public int getChildCapacity() 
  {
    // Counts slots including null gaps, not children.
    return children == null ? 0 : children.getSize();
  }

  public final boolean hasChild(SceneNode child)
  {
    if (children == null)
      return false;
    return (children.indexOfFrom(child, 0) != -1);
  }

  private void setParent(SceneNode parent, boolean mark)
  {
	// When getX() returns 10 the layout component is not moved.
	boolean dg = getX() == 10;
    if (this.parent != null)
    { 
      if (!dg)
      {
        com.nornetor.d.al.layout.Node c = component;
        // An active component gets reapplyState(2) before it is unlinked from the old parent's
        // layout tree.
        if (c != null && c.isActive())
          component.reapplyState(2);
        propagateComponent(false, null);
      }
      
      // mark false skips markDirty on both the old and the new parent.
      if (mark)
        this.parent.markDirty();
    }
    this.parent = parent;
    if (this.parent != null)
    {
      if (!dg)
        propagateComponent(true, null);
      if (mark)
    	  this.parent.markDirty();
    }
  } 
  
  public final SceneNode getParent() { return parent; }
  
 /**
   * Called whenever the component is attached to or detached from a parent. 
   * 
   * @param add true for addition, false for removal
   * @param newParent the parent when the component itself changes, otherwise null
   */
  private void propagateComponent(boolean add, SceneNode newParent)
  {
    com.nornetor.d.al.layout.Node comp = this.component;
    SceneNode p = this.parent;
    // comp2 is the nearest component of the parent or its ancestors.
    com.nornetor.d.al.layout.Node comp2 = p == null ? null : p.getTitle();
    // Without its own component the node is passed through: its children's components link
    // straight to the inherited one.
    if (comp == null)
    {
      // propagate the inherited component to children
      if (comp2 != null)
        propagateComponentToChildren(comp2, add);
    }
    else
    {
      if (comp2 != null)
      {
        if (add)
        {
          comp2.addChild(comp);
          // newParent is non-null only when called from setComponent; then the children's
          // components move from the ancestor's component to this one on add, and are detached
          // from this one on removal.
          if (newParent != null)
          {
        	  propagateComponentToChildren(comp2, false);
            propagateComponentToChildren(comp, true);
          }
        }
        else
        {
      	comp2.removeChild(comp);
          
          if (newParent != null)
        	  propagateComponentToChildren(comp, false);
        }
      }
      else
     	 propagateComponentToChildren(comp, add);
    }
  }
  /**
   * Returns this node's component or the nearest one above it, or null.
   */
  private com.nornetor.d.al.layout.Node getTitle()
  {
	  com.nornetor.d.al.layout.Node c = component;
    if (c == null)
    {
      SceneNode p = parent;
      if (p != null)
        c = p.getTitle();
    }
    return c;
  }

  private void propagateComponentToChildren(com.nornetor.d.al.layout.Node component, boolean add)
  {
    if (children != null)
    {
      int cnt = children.getNonNullCount();
      if (cnt > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        int n = 0;
        for (int i = 0; i < cnt; n++)
        {
          SceneNode child = array[n];
          if (child == null) 
            continue;
          com.nornetor.d.al.layout.Node comp = child.component;
          // Children without a component are searched through, so components deeper down are
          // linked to the given one.
          if (comp == null)
        	  child.propagateComponentToChildren(component, add);
          else
          {
            // Adds only unparented components and removes only parented ones, so repeated
            // propagation does not link a component twice.
            SceneNode p = comp.parent;
            if (add)
            {
              if (p == null)
                component.addChild(comp);
            }
            else if (p != null)
              component.removeChild(comp);
          }
          i++;
        }
      }
    }
  }
  
  // ------------------------------------------------------------------

  @Override
  public boolean sample(int dstOffset, float[] source)
  {
    boolean result;
    Transform tfs = localTransform;
    // Without a local transform every channel falls through to the visibility and alpha checks.
    if (tfs == null)
      result = false;
    else
      result = AnimFactory.applyValue(tfs, dstOffset, source);
    // A successful transform update marks the transform dirty and the parent dirty.
    if (result)
    {
      markTransformDirty();
      SceneNode p = parent;
      if (p != null)
      	p.markDirty();
    }
    else
    {
      if (dstOffset == 15) // visibility channel
      {
        setVisible(source[0] >= 0.5f);
        return true;
      }
      if (dstOffset == 19) // alpha channel
      {
        // Example: 0.5 gives (int)127.5, which is 127; values outside 0 to 1 are clamped by
        // setAlpha.
        setAlpha((int)(source[0] * 255.0f));
        return true;
      }
    }
    return result;
  }
  
  public void setBehavior(CurveSet link)
  {
    behavior = link;
    // Invalidates validateLayout through bit 256.
    NodeUtils.dispatchToSiblings(this, 0, 256);
  }
  public final CurveSet getBehavior() { return behavior; }
  protected boolean hasBehavior() { return behavior != null; }
  
  /** 
   * Recomputes, when invalidated, whether this node or any of its
   * descendants has a behaviour that bounds the next update.
   *  
   * @return true if this node or a descendant has a behaviour
   */
  public boolean validateLayout()
  {
    // Recomputes only after bit 256 was raised; otherwise it returns the cached flags 64, set for
    // its own behaviour, and 128, set when some descendant has one.
    if (hasFlag(256))
    {
      removeFlags(256);
      boolean bh = hasBehavior();
      setFlag(64, bh);
      ObjectArray clst = children;
      int cnt;
      boolean bl2;
      if (clst != null && (cnt = clst.getNonNullCount()) > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        int i = 0;
        bl2 = false;
        int n = 0;
        // Every child is visited, without stopping at the first true, so each child's own flags
        // are refreshed.
        while (i < cnt)
        {
          SceneNode c = array[n];
          if (c != null)
          {
            if (c.validateLayout())
              bl2 = true;
            i++;
          }
          n++;
        }
      }
      else
        bl2 = false;
      setFlag(128, bl2);
      return bh || bl2;
    }
    return hasAnyFlag(192);
  }
  
  // --------------------------------------------------------------
  
  @Override
  public int distanceAt(int index)
  { 
    // Starts from the behaviour bound when flag 64 is set, else from Integer.MAX_VALUE, which
    // means no bound.
    int i;
    if (hasFlag(64))
      i = computeBehaviorBound(index);
    else
      i = Integer.MAX_VALUE;
    // Children are scanned only when validateLayout set flag 128, so validateLayout must run after
    // changes before this. Example: an own bound of 30 and children giving 12 and MAX_VALUE yield
    // 12.
    if (hasFlag(128))
    {
      int len = children.getNonNullCount();
      if (len > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        int n = 0;
        for (int j = 0; j < len; n++)
        {
          SceneNode c = array[n];
          if (c == null) 
            continue;
          
          int ival2;
          // A child with flag 1 is asked at its own elapsed count instead of the parent's index.
          if (c.hasFlag(1))
            ival2 = c.distanceAt(c.elapsed);
          else
            ival2 = c.distanceAt(index);
          if (ival2 < i)
            i = ival2;
          j++;
        }
      }
    }
    // The minimum is cached for hasBound.
    cachedBound = i;
    return i;
  }

  protected int computeBehaviorBound(int index)
  {
    CurveSet b = behavior;
    if (b != null)
      return b.evaluate(this, index);
    return Integer.MAX_VALUE;
  }

  /**
   * cachedBound starts at 0, so this is true before distanceAt first runs.
   */
  public final boolean hasBound() { return cachedBound != Integer.MAX_VALUE; }

  public void onChildChanged(SceneNode child)
  {
    // Raises the pending-state flag that onKindSet drains.
    addFlags(4096);
  }
  
  public void onRecycle(Transform tcur)
  {
    localTransform = tcur;
    com.nornetor.d.al.layout.Node c = component;
    // The component is updated only when its getTitle() returns this node.
    if (c != null && c.getTitle() == this)
      component.setTransform(tcur);
  }
  
  public final Transform getTransform() { return localTransform; }
  /**
   * Marks the transform dirty before handing it out, so the caller's changes reach the next
   * render.
   */
  public final Transform getValidTransform() { markTransformDirty(); return localTransform; }

  public void setWorldTransform(Transform tfnew)
  {
    worldTransform = tfnew;
    com.nornetor.d.al.layout.Node c = component;
    if (c != null && c.getTitle() == this)
      component.setWorldTransform(tfnew);
  }

  public final Transform getWorldTransform() { return worldTransform; }

  public final void markTransformDirty()
  {
    // Sets word-2 bits 131072 and 32768 (163840) here and dispatches 65536 from the parent: render
    // recomputes a node holding 32768, applies its filter for 131072 and enters a child holding
    // 65536 or 32768.
    addFlagsAt(2, 163840);
    NodeUtils.dispatchToSiblings(parent, 2, 65536);
  }

  // ------------------------------------------------------------------

  // calculate the transformation matrix to move from this to dst
  public boolean transferTo(SceneNode dst, Transform tfd)
  {
    // A relation of 0 makes the call return false without touching tfd; in the last case
    // scratchHolder[0] is read as the common ancestor.
    int relation = NodeUtils.relationOf(this, dst, scratchHolder);
    if (relation == 0)
      return false;
    // With bit one the chain from this node up to dst is composed directly; with bit two the chain
    // from dst up to this node is composed and negated.
    if (TreeWalker.hasBitOne(relation))
      renderWithParent(dst, tfd);
    else if (TreeWalker.hasBitTwo(relation))
    {
      dst.renderWithParent(this, tfd);
      tfd.negate();
    }
    else
    {
      // via the common ancestor
      Transform tfsTmp = tfd.obtain(1);
      renderWithParent(scratchHolder[0], tfsTmp);
      dst.renderWithParent(scratchHolder[0], tfd);
      tfd.negate();
      tfd.applyDelta(0, tfsTmp);
      tfd.release(1);
    }
    return true;
  }
    
/**
  * Calculates the matrix to transform from this node to the world coordinates.
  * 
  * @param tfDst the transform to receive the calculation
  */
  public void renderTo(Transform tfDst)
  {
    // A null dst walks all the way to the root.
    renderWithParent(null, tfDst);
  }
  
  // ancestors up to but not including dst
  private void renderWithParent(SceneNode dst, Transform tfDest) 
  {
    Transform tfs = this.localTransform;
    SceneNode p = parent;
    // Recurses to the top first so deltas are applied from the ancestor downwards; the node just
    // below dst, or the root, starts tfDest with concat or push, and each lower level adds
    // applyDelta. A transform whose pushCopy() returns true adds nothing at its level.
    if (p != null && p != dst)
    {
      p.renderWithParent(dst, tfDest);
      if (tfs != null && !tfs.pushCopy())
        tfDest.applyDelta(0, tfs);
    }
    else if (tfs != null && !tfs.pushCopy())
      tfDest.concat(tfs);
    else
      tfDest.push();
  }

  /**
  * Recursive method to update the world transform of this node and its descendants.
  * 
  * @param stack transform stack
  * @param dirty true if the world transform must be recomputed
  */
  public void render(MatrixStack stack, boolean dirty)
  {
    Transform tfCurrent = localTransform;
    // popTransform is true when this node pushed a level onto the stack; the pop at the end must
    // match this push.
    boolean popTransform = tfCurrent != null && !tfCurrent.pushCopy();
    Transform tfPostApply;
    if (popTransform)
    {
      tfPostApply = stack.pushCopy();
      tfPostApply.applyDelta(0, localTransform);
    }
    else
      tfPostApply = null;
    
    // Only a dirty pass updates the world transform, drawable and filter; a world transform shared
    // with the local one is left alone.
    if (dirty)
    {
      Transform result = this.worldTransform;
      if (result != null && result != localTransform)
      {
        Transform current = tfPostApply == null ? stack.getCurrent() : tfPostApply;
        worldTransform.concat(current);
      }
      
      Shape drawable = this.drawable;
      if (drawable != null)
        drawable.applyTransform(worldTransform);
      
      Controller2 filter = this.filter;
      // The filter is applied only while bit 131072 of word 2 is still set, so this must run
      // before the flags are cleared below.
      if (filter != null && filter.getTarget() != null && anyFlagWord(2, 131072))
        this.filter.applyOperation(localTransform);
    }
    // Clears 131072, 65536 and 32768 (229376) whether or not the pass was dirty.
    removeFlagsAt(2, 229376);
    
    ObjectArray clst = children;
    if (clst != null)
    {
      int cnt = clst.getNonNullCount();
      if (cnt > 0)
      {
        SceneNode[] nlst = (SceneNode[])children.getArray();
        int n = 0;
        for (int i = 0; i < cnt; n++)
        {
          SceneNode cp = nlst[n];
          if (cp == null) 
            continue;
          // A clean child is entered only if it or a descendant was marked (65536 or 32768); it
          // recomputes its world transform when the parent pass is dirty or its own 32768 is set.
          if (dirty || cp.anyFlagWord(2, 98304))
            cp.render(stack, dirty || cp.anyFlagWord(2, 32768));
          i++;
        }
      }
    }
    // Popped after the children so they compose on this node's level.
    if (popTransform)
      stack.pop();
  }

  // ------------------------------------------------------------------
  
  public Vector3 transformPoint(SceneNode dst, Vector3 vector)
  {
    // Uses this node's transform pool for the temporary, so the node needs a local transform; the
    // vector is transformed as a point (1), and a null vector is replaced by a new Vector3.
    Transform tfpthis = getTransform();
    Transform tfsTmp = tfpthis.obtain(1);
    
    transferTo(dst, tfsTmp);
    if (vector == null)
      vector = new Vector3();
    tfsTmp.addVector(vector, 1);
    
    tfpthis.release(1);
    return vector;
  }

  public BoundingBox computeBoundingBox(
      SceneNode dst, BoundingBox region,
      BoundingBox result)
  {
    Transform tfpthis = getTransform();
    Transform tfsTmp = tfpthis.obtain(1);
    
    transferTo(dst, tfsTmp);
    
    // A null region means this node's own bounds.
    if (region == null)
      region = getBounds();
    
    Vector3 p1 = Vector3.obtain();
    Vector3 vb = Vector3.obtain();
    Vector3 vb2 = Vector3.obtain();
    Vector3 vb3 = Vector3.obtain();
    region.getCenter(p1);
    // The centre is moved as a point (1) and the edge vectors as directions (0), so translation
    // shifts only the centre.
    tfsTmp.addVector(p1, 1);

    vb.set(region.getWidth(), 0.0f, 0.0f);
    vb2.set(0.0f, region.getHeight(), 0.0f);
    vb3.set(0.0f, 0.0f, region.getDepth());
    tfsTmp.addVector(vb, 0);
    tfsTmp.addVector(vb2, 0);
    tfsTmp.addVector(vb3, 0);
    // Per axis, the sum of the absolute components of the three transformed edges, halved. Example
    // with identity and a 2 x 4 x 6 region: half extents 1, 2, 3.
    float maxX = (Math.abs(vb.x) + Math.abs(vb2.x) + Math.abs(vb3.x)) / 2.0f;
    float maxY = (Math.abs(vb.y) + Math.abs(vb2.y) + Math.abs(vb3.y)) / 2.0f;
    float maxZ = (Math.abs(vb.z) + Math.abs(vb2.z) + Math.abs(vb3.z)) / 2.0f;
    
    tfpthis.release(1);
    
    if (result == null)
      result = new BoundingBox();
    result.set(
        p1.x - maxX, p1.y - maxY, p1.z - maxZ, 
        p1.x + maxX, p1.y + maxY, p1.z + maxZ);
    // Returns the four pooled vectors obtained above.
    Vector3.releaseAll(4);
    return result;
  }
  
  // ------------------------------------------------------------------

  public void setDrawable(Shape drawable)
  {
    this.drawable = drawable;

    com.nornetor.d.al.layout.Node c = component;
    // Forwarded to the component only when its getTitle() returns this node; the node is marked
    // dirty in either case.
    if (c != null && c.getTitle() == this)
      component.setShape(drawable);
    markDirty();
  }
  protected static Shape createDrawable() 
  { 
    return new Shape();
  }

  public final Shape getDrawable() { return drawable; }
  
  // -----------------------------------------------------------------
  
  public final void markDirty()
  {
    NodeUtils.focusFirst(this);
  }

  @Override
  public final void refreshBounds()
  {
    // Word-2 bit 1 requests new bounds: with bit 4 or 128 (132) the node starts from an empty box,
    // else from its drawable's bounds, and setBounds builds the rest. Otherwise bit 2 refreshes
    // only the children.
    if (anyFlagWord(2, 1)) 
    {
      if (anyFlagWord(2, 132)) 
        setBounds(BoundingBox.EMPTY);
      else
        setBounds(drawable.getBounds());
    } 
    else if (anyFlagWord(2, 2))
    {
      getLabels();
    }
  }

  private void getLabels()
  {
    // Clears bit 2 first, then gives each child needing bounds its drawable's bounds and recurses
    // into children with bit 2.
    removeFlagsAt(2, 2);
    ObjectArray clst = children;
    if (clst != null)
    {
      int cnt = clst.getNonNullCount();
      if (cnt > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        int i = 0;
        int j = 0;
        while (i < cnt)
        {
          SceneNode child = array[j];
          if (child != null)
          {
            if (child.anyFlagWord(2, 1))
              child.setBounds(child.drawable.getBounds());
            else if (child.anyFlagWord(2, 2))
              child.refreshBounds();
            i++;
          }
          j++;
        }
      }
    }
  }

  /**
   * Returns null here, so a node with bit 4 gets no combined box from this base version.
   */
  protected BoundingBox combineBounds(BoundingBox bb, BoundingBox bb2) { return null; }  

  /**
   * Hook receiving the computed box; empty here.
   */
  protected void onAction(BoundingBox bb) { }

  public boolean collectChildBounds(BoundingBox bb)
  {
    // Passes the non-null count to NodeUtils.anyVisible; gives false without a list.
    return children == null ? false : NodeUtils.anyVisible(
        bb, 
        (SceneNode[])children.getArray(), 
        children.getNonNullCount());
  }
  
  @Override
  public final void setBounds(BoundingBox result) 
  {
    // result is the box handed down; bbTmp ends as this node's own box, and a null bbTmp sets the
    // drawable mask to 0.
    BoundingBox bbTmp = null;
    BoundingBox bbTransformed;
    if (result != null)
    {
      ObjectArray clst = children;
      int cnt = clst == null ? 0 : clst.getNonNullCount();
      SceneNode[] array;
      int fld;
      if (cnt > 0)
      {
        array = (SceneNode[])children.getArray();
        int i = 0;
        fld = 0;
        int j = 0;
        // First pass: a child needing bounds (bit 1) without bit 16 or 32 gets result; one with 16
        // is counted in fld and bounded later from this node's box; one with only 32 is left
        // alone; a child with bit 2 refreshes.
        while (i < cnt)
        {
          SceneNode child = array[j];
          if (child != null)
          {
            if (child.anyFlagWord(2, 1))
            {
              if (child.anyFlagWord(2, 48))
              {
                // bounded after this node's bounds are known
                if (child.anyFlagWord(2, 16))
                  fld++;
              }
              else
                child.setBounds(result);
            }
            else if (child.anyFlagWord(2, 2))
              child.refreshBounds();
            i++;
          }
          j++;
        }
      }
      else
      {
        array = null;
        fld = 0;
      }
      // Pooled box, handed back by BoundingBox.clearPool() at the end of this method whenever it was
      // obtained.
      bbTransformed = BoundingBox.obtain();
      boolean swap = anyFlagWord(2, 4);
      boolean bound = anyFlagWord(2, 128);
      // Bit 4 lets combineBounds derive this node's box from result.
      if (swap)
        bbTmp = combineBounds(result, bbTransformed);
      
      if (bound)
      {
        // Bit 128 merges child bounds when some children are not deferred. Example: 3 children
        // with 1 deferred leave 2, so the merge runs; with all 3 deferred it is skipped.
        if (cnt - fld > 0)
        {
          onAction(bbTmp);
          if (bbTmp == null)
          {
            // Without a combined box the children's union alone is used, if NodeUtils reports
            // anything visible.
            bbTransformed.begin();
            if (collectChildBounds(bbTransformed))
              bbTmp = bbTransformed;
          }
          else
          {
            // A combined box other than the pooled one is merged into the pooled box before the
            // children are added to it.
            if (bbTmp != bbTransformed)
            {
              bbTransformed.union(bbTmp);
              result = bbTransformed;
            }
            else
              result = bbTmp;
            collectChildBounds(result);
            bbTmp = result;
          }
        }
      }
      else if (bbTmp == null && !swap)
        bbTmp = result;
      
      // With neither bit 4 nor 128, result itself became the node's box above. Deferred children
      // then need both bits 16 and 1 (17) to receive it.
      if (fld > 0)
      {
        int i = 0;
        int j = 0;
        while (i < cnt)
        {
          SceneNode child = array[j];
          if (child != null)
          {
            if (child.hasFlagWord(2, 17))
              child.setBounds(bbTmp);
            i++;
          }
          j++;
        }
      }
      // onAction sees the box here only when the bit 128 branch did not already call it.
      if (bbTmp != null && !bound)
        onAction(bbTmp);
    }
    else
      bbTransformed = null;
    // Without a box the drawable mask is cleared; otherwise the drawable takes the box and the
    // filter is refreshed.
    if (bbTmp == null)
      drawable.setMask(0);
    else
    {
      drawable.setBoundsAndUpdate(bbTmp);
      if (filter != null)
        applyFilter();
    }
    if (bbTransformed != null)
      BoundingBox.clearPool();
    // Clearing bit 1 ends the request that refreshBounds acts on.
    removeFlagsAt(2, 1);
  }

  @Override
  public final BoundingBox getBounds() { return drawable == null ? null : drawable.getBounds(); }

  @Override
  public final boolean isVisible() { return hasFlag(1024); }

  @Override
  public void render(Ray3D ray, PooledValue pickResult)
  {
    Shape shape = drawable;
    if (shape != null)
    {
      // A negative distance or Float.MAX_VALUE counts as a miss, and then the children are not
      // tested either.
      float distance = shape.intersectDistance(ray);
      if (distance >= 0.0f && distance != Float.MAX_VALUE)
      {
        // Children are tested before this node unless word 2 has bit 512 or 1024 (1536).
        if (!anyFlagWord(2, 1536))
          pickChildren(ray, pickResult);
        if (pickResult.passes(this))
          drawSelf(ray, distance, pickResult);
      }
    }
  }

  private final void pickChildren(Ray3D ray, PooledValue pickResult)
  {
    pickAll(children, ray, pickResult, true);
  }

  public static void pickAll(ObjectArray nodes, Ray3D ray, PooledValue pickResult, boolean reverse)
  {
    if (nodes != null)
    {
      int cnt = nodes.getNonNullCount();
      if (cnt > 0)
      {
        SceneNode[] array = (SceneNode[])nodes.getArray();
        int i = 0;
        int step = 1;
        int n;
        if (reverse)
        {
          // Reverse order starts at the last slot, so later children are tested first.
          n = nodes.getSize() - 1;
          step = -1;
        }
        else
          n = 0;
        while (i < cnt)
        {
          SceneNode c = array[n];
          if (c != null)
          {
            // Only visible children with a drawable are tested, each with its world transform.
            if (c.drawable != null && c.hasFlag(1024))
              RenderHelper.drawNode(c, c.worldTransform, ray, pickResult);
            i++;
          }
          n += step;
        }
      }
    }
  }

  public void drawSelf(Ray3D ray, float distance, PooledValue pickResult)
  {
    // Flag 512 requires this node to be a d.gfx.Drawable. The static contact scratch objects are
    // shared by every node. The reported normal points back along the ray, using the first
    // distance found.
    if (anyFlagWord(2, 256))
      RenderHelper.drawPrimitive(this, Vector3.origin, distance, pickResult, 0);
    else if (anyFlagWord(2, 512))
    {
      // test against the current frame and report the nearest contact
      SceneNode frame = ((com.nornetor.d.gfx.Drawable)this).getCurrentFrame();
      contactList.clear();
      contactFinder.reinit(contactList, contactFilter);
      RenderHelper.drawNode(frame, frame.getWorldTransform(), ray, contactFinder);
      if (contactList.getSize() > 0)
      {
        scratchVector.set(-ray.dx, -ray.dy, -ray.dz);
        RenderHelper.drawPrimitive(this, scratchVector, contactFinder.getBuffer().get(0), pickResult, 0);
      }
      // end is called even when no contact was found.
      contactFinder.end();
    }
  }

  public float intersect(BoundingVolume volume, Vector3 point)
  {
    BoundingBox bb = getBounds();
    float distance;
    if (bb != null && !bb.isEmpty())
    {
      // A Shape2D is compared through a pooled box wrapper, released at once. Missing or empty
      // bounds give 0.
      if (volume instanceof Shape2D)
      {
        distance = BoundingBox2.fromMatrix(bb).distance(volume, point);
        BoundingBox2.releaseAll();
      }
      else
        distance = bb.distance(volume, point);
    }
    else
      distance = 0.0f;
    return distance;
  }
    
  public void setVisible(boolean visible) 
  { 
    // Flag 1024 is the bit isVisible tests; the component mirrors it.
    if (visible)
    {
      addFlags(1024);
      com.nornetor.d.al.layout.Node c = component;
      if (c != null)
        c.setVisible(true);
    }
    else
    {
      removeFlags(1024);
      com.nornetor.d.al.layout.Node c = component;
      if (c != null)
        c.setVisible(false);
    }
  }

  public final boolean setVisibleIfChanged(boolean b)
  {
    // Returns whether the flag actually changed.
    if (hasFlag(1024) != b)
    {
      setVisible(b);
      return true;
    }
    return false;
  }
  
  public int countVisibleChildren() 
  { 
    int count = 0;
    if (children != null)
    {
      int len = children.getNonNullCount();
      if (len > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        int n = 0;
        for (int i = 0; i < len; n++)
        {
          SceneNode rp = array[n];
          if (rp == null) 
            continue;
          if (rp.hasFlag(1024))
            count++;
          i++;
        }
      }
    }
    return count;
  }

  // ----------------------------------------------------------------

  public boolean isCacheInvalid() { return hasFlag(131072); }
  
  public void setAlpha(int alpha)
  {
    // Example: 300 becomes 255 and -5 becomes 0.
    this.alpha = (short)MathUtil.clampInt(alpha, 0, 255);
  }

  public final int getAlpha() { return alpha; }

  public void applyMask(SceneNode mask)
  {
    // With flag 8192 this node orients itself, using maskNode instead of the argument when one is
    // set.
    if (hasFlag(8192))
    {
      SceneNode maskNextFrame = this.maskNode;
      if (maskNextFrame == null)
        renderMask(mask);
      else
        renderMask(maskNextFrame);
    }
    // Descends only when flag 16384 is set, which setChild dispatches for children carrying 8192
    // or 16384.
    if (children != null && hasFlag(16384))
    {
      int cnt = children.getNonNullCount();
      if (cnt > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        int n = 0;
        for (int i = 0; i < cnt; n++)
        {
          SceneNode rp = array[n];
          if (rp == null) 
            continue;
          rp.applyMask(mask);
          i++;
        }
      }
    }
  }
 
  /**
   * Orients this node's transform towards the given source node, or along
   * its own world transform when no source is given.
   * 
   * @param src the source node, may be null
   */
  public void renderMask(SceneNode src)
  {
    // Marks the transform dirty, takes a pooled temporary and pushes the target before recomputing
    // it.
    Transform target = getValidTransform();
    Transform tmp = target.obtain(1);
    target.push();
    
    // tmp becomes this node's world transform, or the transfer from src to this node.
    if (src == null)
      tmp.concat(getWorldTransform());
    else
      src.transferTo(this, tmp);
    
    // cacheMode 2 uses the vector read from tmp with ZERO as the other point; otherwise the third
    // axis is used, negated when cacheMode is 1, and UNIT_Y is passed in both cases.
    if (cacheMode == 2)
    {
      tmp.getVector(scratchVector);
      target.computeBounds(Vector3.ZERO, scratchVector, Vector3.UNIT_Y);
    }
    else
    {
      ((Matrix4)tmp).getAxes(null, null, scratchVector, 0, false);
      if (cacheMode == 1)
        scratchVector.negate();
      target.computeBounds(scratchVector, Vector3.UNIT_Y);
    }
    target.release(1);
  }

  // ------------------------------------------------------------------

  public void setEntry(Controller2 fnew)
  {
    // The new filter gets this node as user data and is seeded with the current bounds, if any.
    filter = fnew;
    Controller2 current = filter;
    if (current != null)
    {
      current.setUserData(this);
      // start from the current bounds
      BoundingBox bb = getBounds();
      if (bb != null)
        filter.applyGroup(bb);
    }
  }
  
  public final Controller2 getFilter() { return filter; }
  
  public final void applyFilter()
  {
    // Flag 8192 requires this node to be a d.gfx.Drawable.
    if (anyFlagWord(2, 4096))
      applyFilterTo(filter, getBounds());
    else if (anyFlagWord(2, 8192))
    {
      SceneNode subNode = ((com.nornetor.d.gfx.Drawable)this).getCurrentFrame();
      applyFilterTo(filter, subNode.getBounds());
    }
  }

  protected void applyFilterTo(Controller2 filter, BoundingBox bb)
  {
    // The base version passes the box to applyGroup.
    filter.applyGroup(bb);
  }
  
  // ------------------------------------------------------------------

  /** 
   * Passes the scene context on to the children.
   * @param scene the scene context
   */
  public void setRoot(EntityScene scene)
  {
    // Only children are forwarded; this node keeps no root reference.
    if (children != null)
    {
      int len = children.getNonNullCount();
      if (len > 0)
      {
        SceneNode[] array = (SceneNode[])children.getArray();
        int n = 0;
        for (int i = 0; i < len; n++)
        {
          SceneNode child = array[n];
          if (child == null) 
            continue;
          child.setRoot(scene);
          i++;
        }
      }
    }
  }
  
  public EntityScene getRoot()
  {
    SceneNode p = this;
    // Returns the topmost ancestor only when it is an EntityScene, else null.
    while (p.parent != null)
      p = p.parent;
    return p instanceof EntityScene ?
        (EntityScene)p :
        null;
  }

  public final String generateName(String typeName) 
  { 
    // An existing name is returned unchanged.
    String result = getName();
    if (result == null)
    {
      EntityScene root = getRoot();
      // name must be unique within the top-level node
      do
      {
        // Candidates from the stage are drawn until no node under the root has that name; without
        // a root the first candidate is taken.
        result = getStage().nextName(getX(), getY(), typeName);
      }
      while (root != null && NodeUtils.findByName(root, result) != null);
      setLabel(result);
    } 
    return result; 
  }

  public final String getOrGenerateName() { return generateName(null); }

  // ------------------------------------------------------------------

  /** 
   * Adds the specified node to the children.
   */
  @Override
  public void add(SceneNode node) { addChild(node); }

  @Override
  public void remove(SceneNode child) { removeChild(child); }
  
  public void checkChildren()
  {
    // hasAllChildren removes every child, so this empties the list.
    hasAllChildren();
  }
  
  @Override
  public int size() { return getChildCount(); }

  @Override
  public SceneNode get(int object)
  {
    return getChild(object);
  }
   
  // -----------------------------------------------------------------
  
  static int resolveCapacity(int count, boolean fixedCapacity)
  {
    // Example: (0, true) gives 4, (6, true) gives 6, and any count with false gives 0.
    return !fixedCapacity ?
        0 : (count > 0 ? count : 4);
  }

  // -----------------------------------------------------------------
  
  public Object getLevelSet() { return null; }
  public void onChildrenAdded(SceneNode[] atomlist) { };
  public void onChildListChanged(ObjectArray nodeList, int index) { }

  // -----------------------------------------------------------------

  public boolean isAcceptable(SceneNode child) { return false; }
  protected int getDefaultState() { return 0; } 
  @Override
  public void setNode(Poolable poolable) { }
  public boolean onServiceEvent(SceneNode attr) { return false; }

  /**
   * Computes the state to switch to while a state change is pending.
   *  
   * @return the new state
   */
  protected int getNextState() { return 0; }

  /**
   * Called through {@link #setState(int)} when the state has changed.
   * 
   * @param old the previous state
   * @param invoke the new state
   */
  protected void onStateChanged(int old, int invoke) { }

  // -----------------------------------------------------------------
  
  public void onChildrenRemoved(SceneNode[] atomlist) { };

  public void getStars() { };
  /**
   * Returns null here, so ensureComponent creates nothing unless this is overridden.
   */
  public com.nornetor.d.al.layout.Node getResult() { return null; }

  public void readProperties(PropertyReader extract) { }
  public void writeProperties(PropertyAccessor propAccess) { }

  // ------------------------------------------------------------------
  
  @Override
  protected int defaultWordCount() { return 3; }
 }
