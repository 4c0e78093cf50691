/*
 * Holds preallocated view state for one view id: position, rotation, clip rectangle, bounds, and
 * projection and model-view matrices. It also holds a version number drawn from the manager and a
 * flag word.
 */
package com.nornetor.d.al.b.render;

import com.nornetor.d.flags.FlagUtils;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.q.quaternion.Quaternion;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.input.event.InputManager;

public class StateTracker {
	private final boolean[] toggles = new boolean[4];
	private final Vector3 position = new Vector3();
	private final float[] rotation = Quaternion.create();
	private final Rect2D clipRect = new Rect2D();
	private final BoundingBox2 bounds = new BoundingBox2();
	private final Matrix4 projection = new Matrix4();
	private final Matrix4 modelView = new Matrix4();
	private final Vector3 scale = new Vector3();
	private final Vector3 offset = new Vector3();

	private final InputManager engine;
	private final int viewId;
	private int version;
	private int frame = 0;
	
	/** State flag bits */
	private int flags;

	public StateTracker(InputManager manager, int id) {
		this.engine = manager;
		this.viewId = id;
		version = manager.nextSequence();
		// reset runs after version is taken and turns on flag 7152 in the flag word.
		reset();
	}

	public void setFlag(int flag, boolean value) {
		// The new word comes from FlagUtils.testFlag, given the old word, the flag and the value.
		flags = FlagUtils.testFlag(flags, flag, value);
	}

	public void reset() {
		setFlag(7152, true);
	}
}
