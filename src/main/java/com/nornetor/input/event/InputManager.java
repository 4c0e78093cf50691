package com.nornetor.input.event;

import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.LongArray;
import com.nornetor.d.buffer3.RingIndexer;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.gfx.FocusableWidget;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.log.Logger;
import com.nornetor.d.q.quaternion.Quaternion;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.pool.PoolUtils;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.al.b.buffers.EventBuffer;
import com.nornetor.d.al.b.events.DelayedEvent;
import com.nornetor.d.al.b.handlers.BaseHandler;
import com.nornetor.d.al.b.render.StateTracker;

import java.util.Enumeration;

/**
 * Collects key, motion and pointer events into two alternating queues and
 * dispatches the queued events to an {@link EventSink}.
 */
public abstract class InputManager extends FlagHolder implements Disposable, IntListener {
	/**
	 * Holds the most recently constructed manager; each new instance replaces it.
	 */
	private static InputManager	instance;
	
	// timing info
	protected long				lastUpdateTime;
	
	private EventBuffer			controller;
	private BaseHandler				effects;
	
	// next slots in the pre-allocated event arrays
	private int					keyIndex;
	private int					motionIndex;
	private int					gestureIndex;
	
	/**
	 * Producers push into currentQueue while transformFromIndex drains the other queue, and the
	 * two roles swap on each update.
	 */
	private RingIndexer[]		eventBuffers = new RingIndexer[2];
	private Poolable[][]		eventQueues = new Poolable[2][];
	private RingIndexer			currentQueue;
	
	// other state info
	private FocusableWidget 	viewport;
	private float				scale;
	private EventSink			eventSink;
	/**
	 * Fixed event pools. A slot is reused only once its event reports pooled again; until then,
	 * new events of that kind are dropped.
	 */
	private DelayedEvent[]		keyEvents = new DelayedEvent[1 << 3];
	private IntArray			keyState = new IntArray(16, 32);
	private IntArray			keyHold = new IntArray(16, 32);
	private LongArray			keyTimes = new LongArray(16, 32);
	private MotionEvent2[]		motionEvents = new MotionEvent2[1 << 4];
	private GestureEvent[]		gestureEvents = new GestureEvent[1 << 4];
	private EventEnumerator		enumerator = new EventEnumerator();
	/**
	 * Default used until updateScale rescales it.
	 */
	private float				dragThreshold = 40;
	private final int			maxEvents = (5 * 50);
	/**
	 * Long.MIN_VALUE means no event has been seen yet; isRecent treats it as not recent.
	 */
	private long				lastPointerTime = Long.MIN_VALUE;
	private long				lastKeyTime = Long.MIN_VALUE;

    private Matrix4				listenerSet = new Matrix4();
	private float				gain = 1f;
	
	private final GameEngine	platform;
	private final Object		host;
	
	protected PropertySet		settings;
	
    /** This method is used to create an input device manager. */
    protected InputManager(GameEngine platform, Object host) {
    	instance = this;
    	this.platform = platform;
    	this.host = host;
    	
    	settings = new PropertySet(8);
    	// Runs inside the constructor, so an overriding initDefaults sees subclass fields that are
    	// not yet initialized.
    	initDefaults(settings);
    	
    	// Flag 2 starts set; while it is set, repeated key presses are passed to the sink.
    	addFlags((1 << 1));

    	// create ring buffers
    	for(int i = 0; i < eventBuffers.length; i++) {
			// Each queue holds 20 events; once a queue is full, further pushes are rejected rather
			// than overwriting.
			eventBuffers[i] = new RingIndexer((1 << 4) + (1 << 2));
			eventBuffers[i].setRejectWhenFull(true);
    		eventQueues[i] = new Poolable[(1 << 4) + (1 << 2)];
    	}
    	currentQueue = eventBuffers[0];
    	
    	// initialize states
    	for(int i = 0; i < keyEvents.length; i++) {
    		keyEvents[i] = new DelayedEvent(this);
    	}
    	for(int i = 0; i < motionEvents.length; i++) {
    		motionEvents[i] = new MotionEvent2(this);
    	}
    	for(int i = 0; i < gestureEvents.length; i++) {
    		gestureEvents[i] = new GestureEvent(this);
    	}

    	// The default settings give zero pointers and zero controllers, so subclasses must raise
    	// these counts in initDefaults.
    	int count = settings.getInt("NUM_POINTERS_MAX");
    	pointers = new Pointer[count];
		for(int i = 0; i < count; i++) {
			pointers[i] = new Pointer(this);
			// Starts every pointer free, with id -1.
			pointers[i].clearHistory();
		}
		count = settings.getInt("NUM_TRACKED_CONTROLLERS");
		controllerStates = new StateTracker[count];
		for(int i = 0; i < count; i++) {
			controllerStates[i] = createTrackedController(i);
		}
	}
    
    protected final Object getHost() {
    	return host;
    }
    
    @Override
    public void dispose() {
    	// Releases queued events and clears pointer and key state before the handlers are
    	// disposed.
    	reset();
    	if(controller != null) {
    		controller.dispose();
    		controller = null;
    	}
    	if(effects != null) {
    		effects.dispose();
    		effects = null;
    	}
    }
    
    public static InputManager getInstance() {
    	return instance;
    }
    
    /** 
     * Subclasses override this method to initialize the default settings.
     */
    protected void initDefaults(PropertySet settings) {
		settings.setBoolean("POINTER_DEVICE_ENABLED", false);
		settings.setInt("NUM_POINTERS_MAX", 0);
		settings.setInt("NUM_TRACKED_CONTROLLERS", 0);
	}
    
    public final PropertySet getSettings() {
    	return settings;
    }
    
    /** Sets the viewport and updates the scale from it. */
    public void setViewport(FocusableWidget view) {
    	viewport = view;
    	// The scale is the viewport's range midpoint over 180. For example, 360 gives scale 2 and
    	// a drag threshold of 80.
    	updateScale(viewport.getRangeMid(), 180);
    }
    
    protected void updateScale(float refVx, float refDx) {
    	// A refDx of 0 yields an infinite or NaN scale; float division does not throw.
    	scale = refVx / refDx;
    	dragThreshold = 40 * scale;
    }

    /** 
     * Returns the current scale of the viewport.
     */
    public final float getScale() {
    	return scale;
    }
    
    /**
     * Returns the drag threshold as set by updateScale().
     */
    public final float getDragThreshold() {
    	return dragThreshold;
    }
    
    /** 
     * Creates the controller.
     */
    public void initController() {
    	this.controller = createController();
    }
    
    /** 
     * Subclasses can implement this method to return a controller.
     * The default implementation returns null.
     */
    protected EventBuffer createController() {
     	return null;
    }
    
    /**
     * Subclasses can implement this method to return an effects handler.
     * The default implementation returns null.
     */
    public BaseHandler createEffect() {
    	return null;
    }
    
    /**
     * Creates the effects handler.
     */
    public void initEffects() {
    	this.effects = createEffect();
    }
    
    /** Activates the controller and effects handler, if any. */
    public void start() {
    	lastUpdateTime = getTimeMillis();
    	if(controller != null) {
    		controller.enable();
    	}
    	if(effects != null) {
    		effects.start();
    	}
    }
    
    /** Deactivates the controller and effects handler, if any. */
    public void pause() {
    	if(controller != null) {
    		controller.disable();
    	}
    	if(effects != null) {
    		effects.stop();
    	}
	}
    
	public void onAttach() {
		
	}
	
	public void onDetach() {
		
	}

	public final EventBuffer getController() {
    	return controller;
    }
    
	protected StateTracker createTrackedController(int index) {
		return new StateTracker(this, toControllerCode(index));
	}
	
	/**
     * Sets the sink that receives dispatched events.  Without a sink,
     * queued events are discarded.
     */
    public void setEventSink(EventSink sink) {
    	eventSink = sink;
    }
    
    /** 
     * Queues a key event if the next pre-allocated key event is free.
     * 
     * @param event 		event code
     * @param time			timestamp of the event.
     * @param deviceId		index of the device
     * @param deviceCode	code of the key
     */
    public final void addKeyEvent(int event, long time, int deviceId, int deviceCode) {
    	// keyIndex advances only after a successful enqueue. If the slot is busy or the queue is
    	// full, the event is dropped and the same slot is tried next time.
    	DelayedEvent keyEvent = keyEvents[keyIndex];
    	
    	if(keyEvent.pooled) {
    		keyEvent.index = event;
    		keyEvent.timestamp = time;
			keyEvent.deviceId = deviceId;
			keyEvent.keyCode = deviceCode;

    		keyEvent.startTime = time;
    		
	    	if(enqueue(keyEvent)) {
	    		keyIndex++;
	    		if(keyIndex == keyEvents.length) keyIndex = 0;
	    	}
    	}
    }

    /** Queues a press (1) followed by a release (2) of the given key. */
    public final void addKeyTransition(long time, int deviceId, int deviceCode) {
    	// The press and the release share one timestamp.
    	addKeyEvent(1, time, deviceId, deviceCode);
    	addKeyEvent(2, time, deviceId, deviceCode);
    }
    
    public final void addMotionEvent(int index, long timestamp, int deviceId, float screenX, float screenY, float deltaX, float deltaY, float[] matrix) {
    	MotionEvent2 motionEvent = motionEvents[motionIndex];
    	
    	if(motionEvent.pooled) {
			// init event code
    		motionEvent.index = index;
    		motionEvent.timestamp = timestamp;
    		motionEvent.deviceId = deviceId;
    		motionEvent.screenX = screenX;
    		motionEvent.screenY = screenY;
    		motionEvent.deltaX = deltaX;
			motionEvent.deltaY = deltaY;
			// A null matrix yields the identity orientation.
			if(matrix == null) {
				Quaternion.setIdentity(motionEvent.matrix);
			} else {
				Quaternion.copyQuaternion(motionEvent.matrix, matrix);
			}

    		if(enqueue(motionEvent)) {
    			motionIndex++;
    			if(motionIndex == motionEvents.length) {
    				motionIndex = 0;
    			}
    		}
    	}
    }
    
	private final void addGestureEvent(int index, long timestamp, int slot, int deviceId, int pointerId, float locationX, float locationY, int flags, int extraData, RingIndexer buffer) {
		GestureEvent gestureEvent = gestureEvents[gestureIndex];

		if(gestureEvent.pooled) {
			// init event code
			gestureEvent.index = index;
			gestureEvent.timestamp = timestamp;
			gestureEvent.slot = slot;
			gestureEvent.deviceId = deviceId;
			gestureEvent.pointerId = pointerId;
			gestureEvent.positionX = locationX;
			gestureEvent.positionY = locationY;
			gestureEvent.flags = flags;
			gestureEvent.extraData = extraData;
			
			if(enqueueTo(gestureEvent, buffer)) {
				gestureIndex++;
				if(gestureIndex == gestureEvents.length) {
					gestureIndex = 0;
				}
			}
		}
	}
	
	/** Queues a gesture event into the current queue. */
	public final void addGesture(int index, long timestamp, int slot, int deviceId, int pointerId, float locationX, float locationY, int flags) {
		addGestureEvent(index, timestamp, slot, deviceId, pointerId, locationX, locationY, flags, Integer.MIN_VALUE, currentQueue);
	}

	private boolean enqueueTo(Poolable event, RingIndexer buffer) {
		int pos;
		// Producers and the update swap and drain all synchronize on the buffer object itself.
		synchronized(buffer) {
			pos = buffer.push();
			if(pos != -1) {
				// Any buffer other than eventBuffers[0] maps to queue 1.
				int i = buffer == eventBuffers[0] ? 0 : 1;
				event.pooled = false;
				eventQueues[i][pos] = event;
			}
		}
		
		return pos != -1;
	}
	
	public final boolean enqueue(Poolable event) {
		return enqueueTo(event, currentQueue);
	}

	/**
	 * Clears all queued events, pointer histories and key states.
	 */
	public void reset() {
		synchronized(currentQueue) {
			for(int i = 0; i < eventBuffers.length; i++) {
				eventBuffers[i].reset();
				PoolUtils.releaseAll(eventQueues[i]);
			}
		}
		for(int i = 0; i < pointers.length; i++) {
			pointers[i].clearHistory();
		}
    	keyState.clear();
    	keyHold.clear();
    	keyTimes.clear();
	}
	
	/** Retrieve the system time in millis. */
	public final long getTimeMillis() {
		return System.currentTimeMillis();
	}
	
	public final long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * Swaps the event queues and dispatches the events of the filled queue to the sink.
	 */
	@Override
	public void transformFromIndex(int lastUpdateTime) {
		if(controller != null) {
			controller.transformFromIndex(lastUpdateTime);
		}
		// swap so that new events go into the other queue
		int iQueue;
		// The swap happens under the old queue's lock, so later producers push into the other
		// queue.
		synchronized(currentQueue) {
	    	iQueue = (currentQueue == eventBuffers[0]) ? 0 : 1;
			currentQueue = eventBuffers[(iQueue + 1) & 1];
		}
    	// has no event listener?
    	if(eventSink == null) {
    		// With no sink, all queued events and all pointer and key state are discarded.
    		reset();
    	}
    	else {
        	RingIndexer buffer = eventBuffers[iQueue];
        	
        	synchronized(buffer) {
				Poolable[] events = (buffer == eventBuffers[0]) ? eventQueues[0] : eventQueues[1];
				// find newest event of current buffer...
				long newKeyTime = Long.MAX_VALUE;
				
				// When the buffer is empty, newKeyTime stays Long.MAX_VALUE. Every qualifying
				// locked pointer then gets an event, timestamped with the current time.
				if(buffer.getSize() != 0) {
					int iNewest = buffer.toPhysicalIndex(0);
					if(iNewest < 0 || iNewest >= buffer.getCapacity()) {
						Logger.log("InputJMES", "processInputEvents", "Invalid iNewest: " + iNewest);
					}
					Poolable event = events[iNewest];
			    	if(event == null) {
			    		Logger.log("InputJMES", "processInputEvents", "Invalid null event at iNewest!");
			    	}
			    	else {
			    		newKeyTime = event.timestamp;
			    	}
				}
				
				// dispatch the queued events
				drainQueue(buffer, events);
	
				// queue a 512 event for each locked pointer not updated since the newest event
				long timeMillis = (newKeyTime != Long.MAX_VALUE) ? newKeyTime : getTimeMillis();
				for(int i = 0; i < pointers.length; i++) {
					Pointer pointer = pointers[i];
				
					// A locked pointer whose last index has any of the bits in 0x290 gets a 512
					// event appended to the buffer being drained. The pointer's slot is passed in
					// the deviceId position.
					if(pointer.isLocked() && (pointer.getLastIndex() & 0x290) != 0) {
						if(pointer.getLastTime() < newKeyTime) {
							addGestureEvent(512, timeMillis, 0, pointer.getSlot(), pointer.getKind(), pointer.getLastX(), pointer.getLastY(), 0x0, Integer.MIN_VALUE, buffer);
						}
					}
				}
				
				// dispatch the events added above
				drainQueue(buffer, events);
        	}
    	}
    	
    	// Key durations and isRecent measure against this time, not the current clock.
    	this.lastUpdateTime = getTimeMillis();
    }
	
	private void drainQueue(RingIndexer buffer, Poolable[] events) {
		// The size is read once, so events pushed to this buffer during the loop wait for a later
		// drain.
		for(int i = buffer.getSize(); i > 0; i--) {
			int iDelayed = buffer.pop();
			dispatchEvent(events[iDelayed]);
			// Clears the slot so the array holds no reference to the dispatched event.
			events[iDelayed] = null;
		}
	}

	/** 
	 * Updates pointer or key state for the event, passes it to the sink if
	 * the sink accepts it, and then resets the event.
	 */
	private void dispatchEvent(Poolable event) {
		Pointer pointer = null;
		
		// consume the current input or not?
		boolean accepted = true;
		
		// deliver pointer event
		if(event instanceof GestureEvent) {
			GestureEvent gestureEvent = (GestureEvent)event;
			
			// update a touch path or create a new one if there isn't one currently being traced?
			pointer = acquirePointer(gestureEvent.pointerId, gestureEvent.deviceId);
			gestureEvent.pointer = pointer;

			// record the sample on the pointer
			pointer.addSample(gestureEvent.index, gestureEvent.positionX, gestureEvent.positionY, gestureEvent.timestamp, gestureEvent.flags);
			// Bit 2 of slot marks the pointer as active.
			pointer.active = (event.slot & 2) != 0;
			
			// a 32 event that stayed within bounds also queues a 256 event
    		if(event.index == 32 && pointer.isInBounds()) {
    			// Goes into currentQueue, which after the swap is the other queue, so it is
    			// dispatched on the next update.
    			addGesture(256, gestureEvent.timestamp, 
    						gestureEvent.slot & 1, gestureEvent.deviceId, gestureEvent.pointerId, gestureEvent.positionX, gestureEvent.positionY, 
    						gestureEvent.flags);
    			// Clearing bit 1 keeps this event from clearing the pointer below; the 256 event
    			// carries bit 1 (slot & 1) and clears the pointer when it is dispatched.
    			event.slot = event.slot & ~1;
    		}

    		lastPointerTime = event.timestamp;
		}
		// update key event
		else if(event instanceof DelayedEvent) {
			DelayedEvent keyEvent = (DelayedEvent)event;
			
			int deviceCode = keyEvent.keyCode;
			
    		// key press
			if(keyEvent.index == 1) {
		    	// The first press records the key, a hold value of 1 and the press time.
		    	int pos = keyState.indexOf(deviceCode);
		    	if(pos == -1) {
		    		keyState.add(deviceCode);
		    		keyHold.add(1);
		    		keyTimes.add(event.timestamp);
		    	}
		    	else {
		    		if(keyHold.get(pos) == 1) {
		    			// a repeated press is passed on only while flag 2 is set
		    			accepted = hasAnyFlag((1 << 1));
		    		}
		    		else {
		    			keyHold.setAt(pos, 1);
		    		}
		    	}
	    	}
	    	// key release: keep the press time and forget the key
			else if(keyEvent.index == 2) {
		    	int pos = keyState.indexOf(deviceCode);
		    	if(pos != -1) {
		    		// The release carries the original press time to the sink as startTime.
		    		keyEvent.startTime = keyTimes.get(pos);
			    	keyState.take(pos);
			    	keyHold.take(pos);
			    	keyTimes.take(pos);
		    	}
	    	}
			lastKeyTime = event.timestamp;
		}
		
		// find node (if any) to consume the input
		if(accepted) {
			if(eventSink.accepts(event)) {
	   			eventSink.setNode(event);
			}
		}
   			
   		// clear the pointer when the event has flag 1
		if(pointer != null && (event.slot & 0x1) != 0) {
			pointer.clearHistory();
		}
   		
		// reclaim this object!
   		event.reset();
	}
	
    /** 
     * Returns true if the given key is currently pressed.
     * @param deviceCode 
     */
    public final boolean isKeyDown(int deviceCode) {
    	int pos = keyState.indexOf(deviceCode);
    	return pos != -1 && keyHold.get(pos) == 1;
    }
    
    public final int getKeyDuration(int deviceCode) {
    	int pos = keyState.indexOf(deviceCode);
    	if(pos != -1) {
    		// Measured against the last update time, not the current clock.
    		return (int)(getLastUpdateTime() - keyTimes.get(pos));
    	}
    	else {
    		// Integer.MIN_VALUE means the key is not recorded as down.
    		return Integer.MIN_VALUE;
    	}
    }
    
    /** 
     * Returns true if the given code is one of the pointer codes or a direction code.
     * @param deviceCode
     * @return
     */
    public static final boolean isPointerCode(int deviceCode) {
    	// codeToIndex covers the four direction codes; KEY_FIRE maps to -1 there.
    	return (deviceCode == 0x10005 || deviceCode == -0x7FFFFFFD || 
    			deviceCode == -0x7FFFFFFC || codeToIndex(deviceCode) >= 0);
    }
    
    /** 
     * Returns true if the last key was recorded within 5 seconds.
     */
    public boolean hasRecentKeyEvent() {
    	return isRecent(lastKeyTime);
    }
    
    /** 
     * Returns true if this time stamp is less than 5 seconds
     * before the last update time.
     */
    protected boolean isRecent(long lastKeyTime) {
    	if(lastKeyTime == Long.MIN_VALUE) return false;
    	long time = getLastUpdateTime();
    	long delta = time - lastKeyTime;
    	// Recent means strictly less than 5000 ms; 4999 ms before the last update counts, 5000
    	// does not.
    	return delta < 5000;
    }

    /**
     * Concatenates the given matrix onto the listener matrix.
     */
    public void addListener(Matrix4 L) {
    	listenerSet.concat((Transform) L);
    }
    
    /** 
     * Concatenates the listener matrix onto the given matrix.
     */
    public final void registerWith(Matrix4 L) {
    	L.concat((Transform) listenerSet);
    }
    
    /** 
     * Sets the gain coefficient.
     * @param gain	gain
     */
    public void setGain(float gain) {
    	this.gain = gain;
    }
    
    public void setPointerEnabled(boolean enabled) {
    	if(enabled) {
    		addFlags((1 << 4));
    	}
    	else {
    		removeFlags((1 << 4));
    	}
    }
    
    // -------------------------------------------------------------------------------
    // list of pointers that trace each stroke (supports multi-touch)
    // -------------------------------------------------------------------------------
    private final Pointer[]		pointers;
    
    private final StateTracker[]	controllerStates;

	/** Find/create a pointer for the given id. */
	private Pointer acquirePointer(int code, int deviceId) {
		// Lookup order: matching id, then a free pointer with id -1, then one whose last sample
		// index is 64, then the one with the oldest last time. Any pointer taken this way is reset
		// to the new id.
		Pointer pointer = (Pointer)FourCc.findByCode(pointers, code);
		if(pointer == null) {
			pointer = (Pointer)FourCc.findByCode(pointers, -1);
			if(pointer == null) {
				// reuse a pointer whose last sample was 64
				for(int i = 0; i < pointers.length; i++) {
					if(pointers[i].getLastIndex() == 64) {
						pointer = pointers[i];
						break;
					}
				}
				
				// otherwise take the pointer with the oldest sample
				if(pointer == null) {
					long lowestTime = Long.MAX_VALUE;
					// Needs at least one pointer whose last time is below Long.MAX_VALUE;
					// otherwise lowestIndex stays -1 and the array access throws.
					int lowestIndex = -1;
					for(int i = 0; i < pointers.length; i++) {
						long time = pointers[i].getLastTime();
						if(time < lowestTime) {
							lowestIndex = i;
							lowestTime = time;
						}
					}
					
					pointer = pointers[lowestIndex];
				}
			}
			
			pointer.reset(code, deviceId);
		}
		
		return pointer;
	}

	private int findNextPointer(int start) {
		int found = -1;
		
		for(int i = start; i < pointers.length; i++) {
			Pointer pointer = pointers[i];
			if(pointer.getKind() != -1 && pointer.getLastIndex() != 32){
				found = i;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Returns the next sequence number; it wraps to zero after Integer.MAX_VALUE.
	 */
	private int sequence;
	
	public final int nextSequence() {
		// The first call returns 1; the call after Integer.MAX_VALUE returns 0.
		if(sequence == Integer.MAX_VALUE) {
			sequence = 0;
		} else {
			sequence++;
		}

		return sequence;
	}

	// -------------------------------------------------------------------------------	
    // enumeration of pointers
	// -------------------------------------------------------------------------------
	
	/** Enumerates the pointers that have an id and whose last sample is not 32. */
	class EventEnumerator implements Enumeration {
		private int	index;
		
		void reset() {
			index = findNextPointer(0);
		}
		
		@Override
		public final boolean hasMoreElements() {
			// findNextPointer returns -1 once no further pointer qualifies, which ends the
			// enumeration.
			return index >= 0 && index < pointers.length;
		}

		@Override
		public final Object nextElement() {
			Pointer pointer = pointers[index];
			index = findNextPointer(index + 1);
			return pointer;
		}
	}
	
	public final Enumeration getEvents() {
		// The enumerator is shared, so each call restarts any enumeration already in progress.
		enumerator.reset();
		return enumerator;
	}

	// -------------------------------------------------------------------------------	
    // static helper functions
	// -------------------------------------------------------------------------------
	
	public static int classifyRegion(float x, float y, float xMin, float xMax, float yMin, float yMax) {
		int xCode;
		if(x < xMin) {
			xCode = InputManager.KEY_LEFT;
		}
		else if(x > xMax) {
			xCode = InputManager.KEY_RIGHT;
		}
		else {
			xCode = InputManager.KEY_FIRE;
		}
		int yCode;
		// y below yMin maps to down, so y is taken to grow upward.
		if(y < yMin) {
			yCode = InputManager.KEY_DOWN;
		}
		else if(y > yMax) {
			yCode = InputManager.KEY_UP;
		}
		else {
			yCode = InputManager.KEY_FIRE;
		}
		
		int fireCode;
		// When both axes are outside, the vertical code wins. For example, x < xMin and y > yMax
		// gives KEY_UP.
		if(xCode == InputManager.KEY_FIRE && yCode == InputManager.KEY_FIRE) {
			fireCode = InputManager.KEY_FIRE;
		}
		else if(yCode == InputManager.KEY_FIRE) {
			fireCode = xCode;
		}
		else {
			fireCode = yCode;
		}
		
		return fireCode;
	}
	
	/** Maps a controller index to a negative code (0 becomes -1). */
	private static final int toControllerCode(int index) {
		// Controller codes are -1, -2 and so on, so they never equal a non-negative code.
		return -(index + 1);
	}
	
    /** Direction code for up */
    private static final int KEY_UP			= 65536;

    /** Direction code for down */
    private static final int KEY_DOWN		= 65537;
    
    /** Direction code for left */
    private static final int KEY_LEFT 		= 65538;

    /** Direction code for right */
    private static final int KEY_RIGHT  		= 65539;

    /** Code for fire, also used when no direction applies */
    private static final int KEY_FIRE  		= 65540;
    
    /** 
     * Returns the index of the given direction code, or -1 for any other code.
     */
    public static int codeToIndex(int code) {
		// Indexes run counter-clockwise from right: right 0, up 1, left 2, down 3.
		switch (code) {
		case (InputManager.KEY_UP): {
			return 1;
		}
		case (InputManager.KEY_DOWN): {
			return 3;
		}
		case (InputManager.KEY_LEFT): {
			return 2;
		}
		case (InputManager.KEY_RIGHT): {
			return 0;
		}
		}
		return -1;
    }
    
    protected EventBuffer createControllerDefault() {
    	return null;
    }
    
    /**
     * Returns the longest duration for which a pointer still counts as in bounds.
     */
	public final int getMaxEvents() {
		return maxEvents;
	}
}
