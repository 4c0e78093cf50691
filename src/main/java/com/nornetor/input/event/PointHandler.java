package com.nornetor.input.event;

public interface PointHandler {
	/**
	 * Handles a point.
	 * @param x	x position
	 * @param y	y position
	 */
	void handlePoint(float x, float y);
}
