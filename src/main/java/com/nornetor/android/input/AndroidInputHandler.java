/*
 * Turns Android key, touch and generic-motion events into engine input events through
 * InputManager's addKeyEvent, addGesture and addMotionEvent. Keys are mapped by toNotFoundCode:
 * digits and letters become ASCII, navigation and gamepad keys become codes above 65535, and
 * modifier and volume keys become large negative codes. Printable keys can also queue a character
 * event. Each touch pointer gets a sequence number on down, and its move, up and cancel events
 * reuse it. Every event is stamped with lastUpdateTime and tagged with the device's controller
 * number.
 */
package com.nornetor.android.input;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nornetor.android.sensor.SensorInput;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.al.b.buffers.EventBuffer;
import com.nornetor.d.properties.PropertySet;

public class AndroidInputHandler extends InputManager {

	/**
	 * Used to rebuild a key's character from its key code and the meta state saved from an earlier
	 * key, not from the event's own character.
	 */
	private KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
	/**
	 * Indexed by Android pointer id and sized from NUM_POINTERS_MAX (12 by default); each touch
	 * branch drops pointers whose id is at or beyond this size.
	 */
	private int[] pointerIds = new int[settings.getInt("NUM_POINTERS_MAX")];
	/**
	 * Meta state saved from the last key that had no Unicode character (such as a modifier); the
	 * next printable key uses it and resets it to 0.
	 */
	private int metaState;

	public AndroidInputHandler(GameEngine app, Activity activity) {
		super(app, activity);
	}

	protected final Activity getActivity() {
		return (Activity) getHost();
	}
	
	@Override
	protected void initDefaults(PropertySet p) {
		super.initDefaults(p);

		p.setBoolean("POINTER_DEVICE_ENABLED", true);		
		p.setInt("NUM_POINTERS_MAX", 12);
		PackageManager pm;
		// Keyboard input is switched on only when the device reports this system feature;
		// otherwise the base default stays.
		if ((pm = getActivity().getPackageManager()).hasSystemFeature("org.chromium.arc.device_management"))
            p.setBoolean("KEYBOARD_DEVICE_ENABLED", true);
	}

	@Override
	protected EventBuffer createController() {
		return new SensorInput(this, getActivity());
	}

	public int findNextPointer(int keyCode) {
		// Maps an Android key code to an engine code through toNotFoundCode; Integer.MIN_VALUE
		// means the key has no mapping.
		return toNotFoundCode(keyCode);
	}
	
	/**
	 * Queues a key-down (type 1) for the mapped code and, for printable keys, a character event
	 * (type 4); Integer.MIN_VALUE marks either one as absent, and false is returned when both are
	 * absent.
	 */
	public boolean onKeyEvent(int keyCode, KeyEvent ev) {
		int key = Integer.MIN_VALUE;
		int ctrl = Integer.MIN_VALUE;
		int unicodeChar;
		// Back skips the character step entirely and uses the same code toNotFoundCode gives it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			key = 65541;
		}
		else {
			key = findNextPointer(keyCode);
			// A key with no character queues nothing itself unless it is mapped; it only saves its
			// meta state for the next key.
			if ((unicodeChar = ev.getUnicodeChar()) == 0)
				metaState = ev.getMetaState();
			else {
				unicodeChar = keyCharacterMap.get(keyCode, metaState);
				metaState = 0;
				// The key-down survives only when the character equals the mapped code: KEYCODE_A
				// maps to 65, so a plain 'a' (97) queues only the character, while a saved meta
				// state that yields 'A' (65) queues both.
				if (unicodeChar != key)
					key = Integer.MIN_VALUE;
				ctrl = unicodeChar;
			}
		}
		if (key != Integer.MIN_VALUE || ctrl != Integer.MIN_VALUE) {
			if (key != Integer.MIN_VALUE)
				addKeyEvent(1, getKeyEventId(ev), getControllerIndex(ev), key);
			if (ctrl != Integer.MIN_VALUE)
				addKeyEvent(4, getKeyEventId(ev), getControllerIndex(ev), ctrl);
			return true;
		}
    	return false;
	}

	/**
	 * Key-up (type 2) uses the same mapping but never queues a character; unmapped keys return
	 * false.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent ev) {
		int key = findNextPointer(keyCode);
		if (key == Integer.MIN_VALUE)
	    	return false;
		addKeyEvent(2, getKeyEventId(ev), getControllerIndex(ev), key);
    	return true;
	}
	
	public void onTouchEvent(MotionEvent ev) {
		int kind, id;
		int history;
		int size;
		int i;
		int state;
		// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
		// pointer they concern.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if ((id = ev.getPointerId(0)) < pointerIds.length) {
					// A fresh sequence number marks a new touch on this pointer id; later events
					// for the id reuse it until the next down.
					pointerIds[id] = nextSequence();
					addGesture(16, getMotionEventId(ev),
							0, getControllerIndex(ev), pointerIds[id],
							clampX(ev.getX()), clampY(ev.getY()), 1);
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// The action index picks the pointer that went down, which need not be pointer 0.
				i = ev.getActionIndex();
				if ((id = ev.getPointerId(i)) < pointerIds.length) {
					pointerIds[id] = nextSequence();
					addGesture(16, getMotionEventId(ev),
							0, getControllerIndex(ev), pointerIds[id],
							clampX(ev.getX(i)), clampY(ev.getY(i)), 1);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				kind = 128;
				state = 0;
				size = ev.getPointerCount();
				// With no batched history, every tracked pointer's current position is sent as a
				// move (type 128).
				if ((history = ev.getHistorySize()) == 0) {
					for (i = 0; i < size; ++i) {
						if ((id = ev.getPointerId(i)) < pointerIds.length) {
							addGesture(kind, getMotionEventId(ev), state,
									getControllerIndex(ev), pointerIds[id],
									clampX(ev.getX(i)), clampY(ev.getY(i)), 0);
						}
					}
				}
				else {
					for (i = 0; i < size; ++i) {
						if ((id = ev.getPointerId(i)) < pointerIds.length) {
							float currentX, historicalX;
							float currentY, historicalY;
							currentX = clampX(ev.getX(i));
							currentY = clampY(ev.getY(i));
							historicalX = ev.getHistoricalX(i, 0);
							historicalY = ev.getHistoricalY(i, 0);
							// Historical values are not clamped, so a pointer at x 0.5 compares 1
							// against 0.5 and is still sent; a pointer exactly at its oldest
							// sample is skipped.
							if (currentX != historicalX || currentY != historicalY) {
								addGesture(kind, getMotionEventId(ev), state,
										getControllerIndex(ev), pointerIds[id],
										currentX, currentY, 0);
							}
						}
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if ((id = ev.getPointerId(0)) < pointerIds.length) {
					addGesture(32, getMotionEventId(ev),
							1, getControllerIndex(ev), pointerIds[id],
							clampX(ev.getX()), clampY(ev.getY()), 1);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancel ends every pointer still in the event, each with type 1024.
				size = ev.getPointerCount();
				for (i = 0; i < size; ++i) {
					if ((id = ev.getPointerId(i)) < pointerIds.length) {
						addGesture(1024, getMotionEventId(ev),
								1, getControllerIndex(ev), pointerIds[id],
								clampX(ev.getX(i)), clampY(ev.getY(i)), 0);
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Only the lifted pointer ends here; the other pointers keep their sequence
				// numbers.
				i = ev.getActionIndex();
				if ((id = ev.getPointerId(i)) < pointerIds.length) {
					addGesture(32, getMotionEventId(ev),
							1, getControllerIndex(ev), pointerIds[id],
							clampX(ev.getX(i)), clampY(ev.getY(i)), 1);
				}
				break;
		}
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		// Batched samples are sent oldest first, then the current sample (history position -1);
		// false is always returned, so the event is never reported as handled.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			InputDevice dev = event.getDevice();
			int history = event.getHistorySize();
			for (int i = 0; i < history; i++)
				sendJoystickEvent(event, dev, i);
			sendJoystickEvent(event, dev, -1);
		}
		return false;
	}

	private void sendJoystickEvent(MotionEvent event, InputDevice dev, int historyPos) {
		float dx = getAxisValue(event, dev, MotionEvent.AXIS_X, historyPos);
		float dy = getAxisValue(event, dev, MotionEvent.AXIS_Y, historyPos);
		float rx = getAxisValue(event, dev, MotionEvent.AXIS_Z, historyPos);
		float ry = getAxisValue(event, dev, MotionEvent.AXIS_RZ, historyPos);
		// X/Y become the first axis pair and Z/RZ the second, all in one type 8192 motion event.
		addMotionEvent(8192, getMotionEventId(event), getControllerIndex(event), dx, dy, rx, ry, null);
	}

	/**
	 * Returns 0 for axes the device lacks and for values within the axis's flat range; with flat
	 * 0.1, 0.05 gives 0 and -0.3 gives -0.3.
	 */
	private static float getAxisValue(MotionEvent event, InputDevice dev, int axis, int historyPos) {
		float value;
		InputDevice.MotionRange range = dev.getMotionRange(axis, event.getSource());

		if (range != null) {
			float flat = range.getFlat();
			value = historyPos < 0
					? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, historyPos);
			if (Math.abs(value) > flat)
				return value;
		}
		return 0;
	}

	/**
	 * The event is ignored, so all key, motion and sensor events from one update share the same
	 * id.
	 */
	public final long getKeyEventId(KeyEvent ev) {
		return lastUpdateTime;
	}
	
	public final long getMotionEventId(MotionEvent ev) {
		return lastUpdateTime;
	}
	
	public final long getSensorEventId(SensorEvent ev) {
		return lastUpdateTime;
	}
	
	protected static int getControllerIndex(InputEvent ev) {
		int controller = 0;
		InputDevice device;
		// getControllerNumber also gives 0 for devices that are not game controllers.
		if ((device = ev.getDevice()) != null)
			controller = device.getControllerNumber();
		// else defaults to 0
		return controller;
	}
	
	private float clampX(float x) {
		// Only the lower bound is clamped: 0 or negative coordinates become 1, and large values
		// pass through.
		return x < 1 ? 1 : x;
	}
	
	private float clampY(float y) {
		return y < 1 ? 1 : y;
	}
	
	/**
	 * Digits become '0' to '9' (KEYCODE_5 gives 53), letters become uppercase 'A' to 'Z'
	 * (KEYCODE_C gives 67), and any key not listed gives Integer.MIN_VALUE.
	 */
	public int toNotFoundCode(int keyCode) {
    	int code;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    		case KeyEvent.KEYCODE_BUTTON_B:
    			code = 65541;
    			break;
    		case KeyEvent.KEYCODE_SPACE:
    			code = 32;
    			break;
    		case KeyEvent.KEYCODE_DEL:
    			code = 8;
    			break;
    		case KeyEvent.KEYCODE_STAR:
    			code = 42;
    			break;
    		case KeyEvent.KEYCODE_POUND:
    			code = 35;
    			break;
    		case KeyEvent.KEYCODE_DPAD_UP:
    			code = 65536;
    			break;
    		case KeyEvent.KEYCODE_DPAD_DOWN:
    			code = 65537;
    			break;
    		case KeyEvent.KEYCODE_DPAD_LEFT:
    			code = 65538;
    			break;
    		case KeyEvent.KEYCODE_DPAD_RIGHT:
    			code = 65539;
    			break;
    		case KeyEvent.KEYCODE_DPAD_CENTER:
    		case KeyEvent.KEYCODE_BUTTON_A:
    			code = 65540;
    			break;
    		case KeyEvent.KEYCODE_ALT_LEFT:
    		case KeyEvent.KEYCODE_ALT_RIGHT:
    			code = -2147483644;
    			break;
    		case KeyEvent.KEYCODE_SHIFT_LEFT:
    		case KeyEvent.KEYCODE_SHIFT_RIGHT:
    			code = -2147483645;
    			break;
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    			code = -2147483643;
    			break;
    		case KeyEvent.KEYCODE_VOLUME_UP:
    			code = -2147483642;
    			break;
    		case KeyEvent.KEYCODE_BUTTON_C:
    			code = 65547;
    			break;
    		case KeyEvent.KEYCODE_BUTTON_X:
    			code = 65542;
    			break;
    		case KeyEvent.KEYCODE_BUTTON_Y:
    			code = 65543;
    			break;
    		case KeyEvent.KEYCODE_BUTTON_Z:
    			code = 65544;
    			break;
    		case KeyEvent.KEYCODE_MEDIA_REWIND:
    		case KeyEvent.KEYCODE_BUTTON_L1:
    		// Rewind, L1 and these raw key codes share one engine code, as fast forward, R1 and
    		// the next raw codes share 65549.
    		case 227:
    		case 273:
    		case 275:
    			code = 65548;
    			break;
    		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
    		case KeyEvent.KEYCODE_BUTTON_R1:
    		case 228:
    		case 272:
    		case 274:
    			code = 65549;
    			break;
    		case KeyEvent.KEYCODE_BUTTON_L2:
    			code = 65550;
    			break;
    		case KeyEvent.KEYCODE_BUTTON_R2:
    			code = 65551;
    			break;
    			
    		default:
    			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
    				code = '0' + (keyCode - KeyEvent.KEYCODE_0);
    			else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
    				code = 'A' + (keyCode - KeyEvent.KEYCODE_A);
    			else
    				code = Integer.MIN_VALUE;
    	}

    	return code;
    }
}
