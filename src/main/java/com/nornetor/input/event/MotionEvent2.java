/*
 * Pooled motion event with screen position, deltas and a quaternion that InputManager sets to
 * identity or copies.
 */
package com.nornetor.input.event;

import com.nornetor.d.q.quaternion.Quaternion;

public class MotionEvent2 extends InputEvent2 {
	float		screenX;
	float		screenY;
	float		deltaX;
	float		deltaY;
	final float[]	matrix = Quaternion.create();
	
	public MotionEvent2(InputManager owner) {
		super(owner);
	}
}
