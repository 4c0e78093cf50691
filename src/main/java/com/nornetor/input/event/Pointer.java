package com.nornetor.input.event;

import com.nornetor.d.gfx.CoordinateMapper;
import com.nornetor.engine.naming.Identified;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.q.vecmath.Vector3;

/**
 * Sample history of one pointer, plus its id, slot, and the curve and surface currently selected
 * by activeIndex.
 */
public class Pointer extends PointHistory implements Identified {
	private int			id;
	private int			slot;
	
	boolean				active;
	private Ray3D[]		curves;
	private CoordinateMapper[]  surfaces;
	private int					activeIndex;
	private float				smoothing;
	private final InputManager	owner;
	
	
	public Pointer(InputManager owner) {
		this.owner = owner;
	}

	/**
	 * Returns the manager that owns this pointer.
	 */
	public final InputManager getOwner() {
		return owner;
	}

	public void setId(int ptrId) {
		id = ptrId;
	}
	
	void reset(int pointerId, int slot) {
		// Calls super directly, because the overridden clearHistory calls back into reset and
		// would recurse.
		super.clearHistory();
		
		setId(pointerId);
		// acquirePointer passes the device id here, so the slot holds that device id.
		this.slot = slot;
		active = false;
	}
	
	@Override
	void clearHistory() {
		// Id -1 marks the pointer as free for acquirePointer.
		reset(-1, 0);
	}
	
	/** 
	 * Converts the given list of points in place using the active surface.
	 * 
	 * @param points		list of points to convert
	 * @param length 		number of points.
	 * @param direction		1 uses the pixel mapping, any other value the unit mapping.
	 */
	public void transformPoints(float[] points, int length, int direction) {
		// length counts points, so points must hold 2 * length floats.
		length *= 2;
		for(int i = 0; i < length; i += 2) {
			if (direction == 1) {
				points[i] = surfaces[activeIndex].toPixelX(points[i]);
				points[i + 1] = surfaces[activeIndex].toPixelY(points[i + 1]);
			}
			else {
				points[i] = surfaces[activeIndex].toUnitX(points[i]);
				points[i + 1] = surfaces[activeIndex].toUnitY(points[i + 1]);
			}
		}
	}
	
	/** Converts one point in place with direction 0. */
	public final void toScreen(float[] pointXY) {
		transformPoints(pointXY, 1, 0);
	}
	
	/** Converts one point in place with direction 1. */
	public final void toWorld(float[] pointXY) {
		transformPoints(pointXY, 1, 1);
	}
	
	public boolean isInBounds() {
		float lastDX = getMaxDelta(0);
		float lastDY = getMaxDelta(1);
		float threshold = owner.getDragThreshold();
		// In bounds means the stroke never moved more than the drag threshold from its start on
		// either axis and has lasted at most getMaxEvents (250) in timestamp units.
		return lastDX <= threshold && lastDY <= threshold && getDuration() <= owner.getMaxEvents();
	}
	
	public final void setCurves(Ray3D[] curves, CoordinateMapper[] surfaces) {
		this.curves = curves;
		this.surfaces = surfaces;
	}
	
	public final void setActiveIndex(int index) {
		activeIndex = index;
	}
	
	public void setSmoothing(float smoothingFactor) {
		smoothing = smoothingFactor;
	}
	
	/**
	 * Applies the active curve to the given vector, using the smoothing factor.
	 */
	public final void applyTo(Vector3 handle) {
		// setCurves must have supplied arrays long enough for activeIndex before this is called.
		Ray3D  loc = curves[activeIndex];
		float smoothing = this.smoothing;
		loc.pointAt(handle, smoothing);
	}
	
	public final int getSlot() {
		return slot;
	}
	
	@Override
	public final int getKind() {
		return id;
	}
	
	public final boolean isActive() {
		return active;
	}
	
	public final boolean isValid() {
		return true;
	}	
}
