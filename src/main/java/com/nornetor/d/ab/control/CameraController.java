/*
 * Turns gesture, wheel-style and keyboard input into camera moves for the scene given to
 * setTarget. setNode records the motion of up to two pointers in PointerState slots, and sends the
 * zoom amounts of index 2048 and 4096 events straight to the inertia buffer. onKindSet, whose
 * argument the code treats as elapsed milliseconds, turns the collected pointer data into a pinch
 * zoom or a pan and then applies keyboard movement. Every zoom passes through applyZoomInertia,
 * which averages recent timed samples before moving the camera along z.
 */
package com.nornetor.d.ab.control;

import com.nornetor.d.buffer3.TimedFloatSlots;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.game.GameSession;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.InputManager;
import com.nornetor.input.event.PointHandler;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.al.animation.ListItemView;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.vecmath.Vector2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.CameraNode;
import com.nornetor.scene.mesh.CameraView;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;

public abstract class CameraController extends ListItemView {
  private EntityScene target;
  private PointHandler gestureHandler;
  private boolean autoScroll;
  /**
   * Number of pointer slots filled since the last tick. applyPendingPan sets it back to 0, so on
   * the next event each pointer takes a fresh slot with its deltas reset.
   */
  private int pointerCount;
  /**
   * idPool and pointStore are parallel: the id at an index in idPool owns the Vector3 at the same
   * index in pointStore.
   */
  private IntArray idPool = new IntArray(2, 2);
  private ObjectArray pointStore = new ObjectArray(this.idPool.getSize(),
      this.idPool.getGrowth());
  private final boolean useTouch;
  private float dragSpeed = 0.29999998f;
  private float maxPinch = 10.0f;
  private float zoomFactor = 0.9f;
  private float rotateSpeed = 0.29999998f;
  private float scaleFactor = 0.001f;
  /**
   * There are two slots, so at most two pointers are tracked between ticks and any further pointer
   * gets no state.
   */
  private PointerState pointers[];
  /**
   * Timestamp of the latest event seen by setNode; applyZoomInertia averages inertia samples
   * relative to it.
   */
  private long lastTime = Long.MIN_VALUE;
  private TimedFloatSlots inertia = new TimedFloatSlots(10);
  /**
   * Scratch buffer shared by setBehavior and setNode; the switch in setNode overwrites it only
   * after setBehavior is done with it.
   */
  private final float[] tmpPoint = new float[2];

  public CameraController(ListScene scene, int flags, int index, boolean enableTouch) {
    super(scene, flags, index);
    this.useTouch = enableTouch;
    pointers = new PointerState[2];
    for (int i = 0; i < this.pointers.length; ++i) {
      pointers[i] = new PointerState();
    }
    setAutoScroll(true);
  }

  public void setTarget(EntityScene target) {
    this.target = target;
  }

  protected final EntityScene getLabels() {
    return this.target;
  }

  protected final GameSession getLayer() {
    return (GameSession) this.target;
  }

  public void setGestureHandler(PointHandler handler) {
    gestureHandler = handler;
  }

  protected final PointHandler getGestureHandler() {
    return gestureHandler;
  }

  /**
   * Maps the pointer's last position to screen space, shifts it through the camera and stores it
   * in the pointer's slot, where getPoint can read it later.
   */
  protected void setBehavior(Pointer pointer) {
    Vector3 point = Vector3.obtain();
    tmpPoint[0] = pointer.getLastX();
    tmpPoint[1] = pointer.getLastY();
    pointer.toScreen(tmpPoint);
    point.x = tmpPoint[0];
    point.y = tmpPoint[1];
    point.z = 0;
    getCamera().applyCameraShift(point, point);
    storePoint(pointer, point);
    // Pairs with Vector3.obtain above; the slot's own Vector3 received the values through set and
    // is the one that stays.
    Vector3.release();
  }

  // Returns the slot for a pointer id, adding a new slot when the id is unknown.
  private int pointIndexFor(int id) {
    // Linear search. With n ids pooled, an unknown id is written at index n and both arrays grow
    // to n + 1 so they stay aligned.
    int idIndex = this.idPool.indexOf(id);
    if (idIndex == -1) {
      idIndex = this.idPool.getSize();
      idPool.ensureCapacity(idIndex + 1);
      idPool.setSize(idIndex + 1);
      idPool.setAt(id, idIndex);
      pointStore.ensureCapacity(idIndex + 1);
      pointStore.setSize(idIndex + 1);
      pointStore.set(new Vector3(), idIndex);
    }
    return idIndex;
  }

  private Vector3 pointFor(Pointer event) {
    // Slots are keyed by the pointer's getKind() value.
    int pointIndex = pointIndexFor(event.getKind());
    return (Vector3) pointStore.elementAt(pointIndex);
  }

  public void storePoint(Pointer event, Vector3 point) {
    pointFor(event).set(point);
  }

  public final Vector3 getPoint(Pointer event) {
    return pointFor(event);
  }

  @Override
  protected void onKindSet(int i) {
    super.onKindSet(i);
    // Ticks do nothing until a target is set, and keyboard movement also needs autoScroll, which
    // the constructor turns on.
    if (getLabels() != null) {
      applyPendingPan(i);
      if (isAutoScrolling()) {
        applyKeyboardMove(i);
      }
    }
  }

  @Override
  public void setNode(Poolable evt) {
    super.setNode(evt);
    // Recorded before the filter below, so pooled and non-gesture events still move the reference
    // time.
    lastTime = evt.timestamp;
    if (!evt.pooled && evt instanceof GestureEvent) {
      GestureEvent event = (GestureEvent) evt;
      Pointer pointer = event.getPointer();
      if (useTouch) {
        setBehavior(pointer);
      }
      switch (evt.index) {
      case 16:
      case 128:
      case 512:
        PointerState state = null;
        int i = 0;
        // Looks for the slot this pointer already holds this tick; if i equals pointerCount, it
        // holds none.
        while (i < pointerCount && pointers[i].owner != pointer) {
          ++i;
        }
        if (i == pointerCount) {
          // When both slots are taken, state stays null, and the event is still claimed below but
          // records no motion.
          if (pointerCount < pointers.length) {
            ++pointerCount;
            state = pointers[i];
            state.owner = pointer;
            state.deltaX = 0;
            state.deltaY = 0;
            state.accumX = 0;
            state.accumY = 0;
          }
        } else {
          state = pointers[i];
        }
        if (state != null) {
          state.lastX = pointer.getLastX();
          state.lastY = pointer.getLastY();
          if (evt.index == 128) {
            // deltaX/deltaY feed pinch zoom and accumX/accumY feed panning. Both change only when
            // getDisplacement reports motion.
            if (pointer.getDisplacement(tmpPoint)) {
              state.deltaX += tmpPoint[0];
              state.deltaY += tmpPoint[1];
              pointer.toScreen(tmpPoint);
              state.accumX += tmpPoint[0];
              state.accumY += tmpPoint[1];
              state.timestamp = event.timestamp;
            }
          } else if (evt.index == 16) {
            pointer.setLocked(true);
          }
        }
        event.setData(this);
        break;
      case 2048:
      case 4096:
        // Example: extra data 3, a camera offset of 100 and scaleFactor 0.001 give a zoom sample
        // of 0.3.
        float zoomOffset = event.getExtraData()
            * (getCamera().getCameraOffset() * scaleFactor);
        applyZoomInertia(zoomOffset, event.timestamp);
        evt.setData(this);
      }
    }
  }

  private void applyPendingPan(int elapsed) {
    // Two pointers pinch-zoom; one pointer either pans or goes to the gesture handler. Resetting
    // pointerCount makes each tick use only the motion gathered since the previous one.
    if (pointerCount > 0) {
      if (pointerCount == 2) {
        zoomWithPointers(elapsed, pointers[0], pointers[1]);
      } else if (pointerCount == 1) {
        PointHandler handler = getGestureHandler();
        if (handler != null) {
          handler.handlePoint(pointers[0].lastX, pointers[0].lastY);
        } else {
          addAttachment(pointers[0]);
        }
      }
      pointerCount = 0;
    }
  }

  private void addAttachment(PointerState state) {
    // Pans only when the pointer moved this tick. The x offset is negated and the y offset is not,
    // and the pointer is ended once it is outside its bounds.
    if (state.deltaX != 0 || state.deltaY != 0) {
      CameraView camera = getCamera();
      CameraNode node = camera.getCamera();
      float range = camera.getRange();
      camera.translateBy(-node.widthFactor(state.accumX, range),
          node.heightFactor(state.accumY, range), 0);
      if (!state.owner.isEnded() && !state.owner.isInBounds()) {
        state.owner.markEnded();
      }
    }
  }

  // Two pointers moving apart or together along the line between them zoom
  // the camera.
  private void zoomWithPointers(int elapsed, PointerState a, PointerState b) {
    final float aX = a.deltaX;
    final float aY = a.deltaY;
    final float bX = b.deltaX;
    final float bY = b.deltaY;
    // The zero checks keep Vector2.length from being called for a pointer that did not move.
    final float aLen = aX != 0 || aY != 0 ? Vector2.length(aX, aY) : 0;
    final float bLen = bX != 0 || bY != 0 ? Vector2.length(bX, bY) : 0;
    if (aLen <= 0 && bLen <= 0) {
      return;
    }
    // Cosine of the angle between the two motions. When one pointer stood still it defaults to
    // -0.4, which passes the test below. The test needs the pointers to move roughly opposite,
    // about 114 degrees or more apart.
    float aDotB = aLen != 0 && bLen != 0 ? (aX * bX + aY * bY) / aLen / bLen
        : -0.4f;
    if (aDotB <= -0.4f) {
      final float dX = b.lastX - a.lastX;
      final float dY = b.lastY - a.lastY;
      // Projects the faster pointer's motion onto the line from a to b (negated for b) and divides
      // by the distance, giving a cosine against that line. A value below 0 means the pointers
      // move apart, and the zoom is then negated.
      float aDotD = aLen > bLen ? (aX * dX + aY * dY) / aLen : -(bX * dX + bY
          * dY)
          / bLen;
      final float dLen = Vector2.length(dX, dY);
      aDotD /= dLen;
      if (Math.abs(aDotD) >= 0.4f) {
        Pointer pointer = a.owner;
        // Total motion in the owner's scale, clamped to 0..maxPinch so that a fast pinch cannot
        // exceed the full zoom rate.
        float zScale = Math.abs(aLen) + Math.abs(bLen);
        zScale /= pointer.getOwner().getScale();
        zScale = MathUtil.clampFloat(zScale, 0, maxPinch);
        // Example: offset 10, elapsed 16 and zScale 5 give 10 * 0.9 * 16 / 1000 = 0.144, which is
        // then scaled by 5 / 10 to 0.072.
        float zoomAmt = getCamera().getCameraOffset() * zoomFactor * elapsed
            / 1000.0f;
        zoomAmt = zoomAmt * zScale / maxPinch;
        zoomAmt = aDotD < 0 ? -zoomAmt : zoomAmt;
        // The later of the two pointer times stamps the zoom sample.
        long timestamp = a.timestamp < b.timestamp ? b.timestamp : a.timestamp;
        applyZoomInertia(zoomAmt, timestamp);
        if (!a.owner.isEnded()) {
          a.owner.markEnded();
        }
        if (!b.owner.isEnded()) {
          b.owner.markEnded();
        }
      }
    }
  }

  private void applyZoomInertia(float f, long time) {
    // The camera moves back along z by the average of recent samples rather than by the raw
    // sample.
    inertia.addTimed(f, time);
    float offset = inertia.averageRecent(lastTime);
    getCamera().translateBy(0, 0, -offset);
  }

  protected void applyKeyboardMove(int elapsed) {
    InputManager im = InputManager.getInstance();
    // One key pans by -1 and another by +1; if both are down, the first check wins.
    float panDir = im.isKeyDown(65538) ? -1
        : im.isKeyDown(65539) ? 1 : 0;
    CameraView camera = getCamera();
    if (panDir != 0) {
      CameraNode node = camera.getCamera();
      // Example: dragSpeed of about 0.3 and 16 ms elapsed give 0.0048 before widthFactor scales it
      // by the camera extent.
      float maxX = dragSpeed * elapsed / 1000.0f;
      float range = camera.getExtent();
      float xOffs = node.widthFactor(panDir * maxX, range);
      float yOffs = node.heightFactor(maxX * 0, range);
      camera.translateBy(xOffs, yOffs, 0);
    }
    float zoomDir = im.isKeyDown(65536) ? 1 : im.isKeyDown(65537) ? -1
        : 0;
    if (zoomDir != 0) {
      // rotateSpeed sets the keyboard zoom rate as a fraction of the camera offset per second. The
      // sample is stamped with the input manager's clock.
      float zoomAmt = zoomDir * (camera.getCameraOffset() * rotateSpeed * elapsed
          / 1000.0f);
      applyZoomInertia(zoomAmt, im.getTimeMillis());
    }
  }

  public void setAutoScroll(boolean autoScroll) {
    this.autoScroll = autoScroll;
  }

  protected boolean isAutoScrolling() {
    return this.autoScroll;
  }

  protected final CameraView getCamera() {
    // Throws ClassCastException if the target is not a GameSession, and NullPointerException
    // before setTarget is called.
    return getLayer().getTransformState();
  }

  @Override
  protected int defaultWordCount() {
    return 3;
  }
}
