/*
 * Queued resource loader that also keeps a reference to the SceneComponent that registered itself
 * through setRoot.
 */
package com.nornetor.d.gfx;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.resource.QueuedResourceLoader;
import com.nornetor.d.resource.ResourceCallback;

public abstract class SceneLayer extends QueuedResourceLoader implements ResourceCallback {

	protected SceneComponent root;

	public SceneLayer(GameEngine parent) {
		super(parent, null);
	}

	/**
	 * SceneComponent.setParent calls this, and a later registration replaces an earlier one.
	 */
	protected void setRoot(SceneComponent root) {
		this.root = root;
	}

	public final SceneComponent releaseChildren() {
		return root;
	}

}
