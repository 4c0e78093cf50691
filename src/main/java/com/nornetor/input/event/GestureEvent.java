/*
 * Pooled pointer event; InputManager fills its id, position, flags and extra data, then attaches
 * the matched Pointer on dispatch.
 */
package com.nornetor.input.event;

public class GestureEvent extends InputEvent2 {
	int			pointerId;
	float 		positionX;
	float 		positionY;
	Pointer		pointer;
	int			flags;
	int			extraData;
	
	public GestureEvent(InputManager owner) {
		super(owner);
	}
	
	public final Pointer getPointer() {
		return pointer;
	}

	public final int getExtraData() {
		return extraData;
	}
}
