/*
 * TileGroup that can carry an optional BoundingBox transform and a layer id, both set through
 * setters that return the group for chaining.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.BoundingBox;

public class TransformedTileGroup extends TileGroup {
	private static final BoundingBox DEFAULT_TRANSFORM =
		new BoundingBox(0.5f, 0.5f, 0,
						0.5f, 0.5f, 0);
	/**
	 * null until setTransform or withDefaultTransform runs, as hasTransform reports.
	 */
	private BoundingBox transform;
	/**
	 * -1 until setLayer is called.
	 */
	private int layer = -1;

	public TransformedTileGroup (int emit, int pitch, String replace, ImageFragment fragment) {
		super(emit, pitch, replace, fragment);
	}

	public TransformedTileGroup (int[] input, String output, ImageFragment fragment) {
		super(input, output, fragment);
	}

	public TransformedTileGroup (int[] input, String output, ImageFragment[] frameData) {
		super(input, output, frameData);
	}

	public TransformedTileGroup setTransform (BoundingBox sample) {
		// Stores a new BoundingBox built from sample rather than sample itself, so the shared
		// DEFAULT_TRANSFORM is never the stored instance.
		this.transform = new BoundingBox(sample);
		return this;
	}

	public TransformedTileGroup withDefaultTransform () {
		return setTransform(DEFAULT_TRANSFORM);
	}

	public final BoundingBox getTransform () {
		return transform;
	}

	public final TransformedTileGroup setLayer (int id) {
		this.layer = id;
		return this;
	}

	public final int getLayer () {
		return layer;
	}

	public final boolean hasTransform () {
		return transform != null;
	}
}
