/*
 * Base scene component that owns a 32-entry config PropertySet, a cached Gfx that its SceneLayer
 * builds, and a Module built by the subclass. The constructor fills the config through the
 * initFlags hook and then registers the component as its layer's root. activate() must run before
 * attach(), because attach() draws through the cached Gfx that the first activation creates.
 * dispose() releases whichever of the module and the Gfx exist.
 */
package com.nornetor.d.gfx;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.properties.PropertySet;

public abstract class SceneComponent implements Disposable {

	private boolean active;
	protected SceneLayer parent;
	protected Gfx cached;
	protected Module content;
	protected final PropertySet buffer = new PropertySet(32);
	protected final GameEngine context;

	protected SceneComponent(GameEngine engine, SceneLayer container) {
		this.context = engine;
		// Runs an overridable hook during construction, so a subclass override sees the buffer but
		// not its own fields, which Java has not yet initialized.
		this.initFlags(buffer);
		this.setParent(container);
	}

	@Override
	public void dispose() {
		this.releaseResources();
	}

	protected void releaseResources() {
		if (content != null) {
			content.dispose();
		}
		if (cached != null) {
			cached.dispose();
		}
	}

	public final GameEngine getContext() {
		return context;
	}

	protected void initFlags(PropertySet buffer) {
	}

	protected void setParent(SceneLayer parent) {
		this.parent = parent;
		// With a null container the component keeps no layer and registers nowhere.
		if (parent != null) {
			parent.setRoot(this);
		}
	}

	public final SceneLayer getParent() {
		return this.parent;
	}

	public final PropertySet getConfig() {
		return buffer;
	}

	protected Gfx createCached() {
		// Needs a non-null parent, so activating a component built without a layer throws
		// NullPointerException here.
		return (Gfx) parent.newObjectOfType(101);
	}

	public final Gfx getRenderer() {
		return this.cached;
	}

	protected void onBeforeAttach() {
	}

	public final void activate() {
		this.active = true;
		this.onActivate();
		// The first activation builds the Gfx, and each later activation adds flag 16 to the
		// existing one instead of building another.
		if (cached == null) {
			cached = createCached();
		} else {
			cached.addFlags(16);
		}
	}

	protected void onActivate() {
	}

	public final void deactivate() {
		this.active = false;
		this.onDeactivate();
	}

	public void refresh() {
		if (this.active) {
		}
	}

	public void onTick() {
	}

	protected void onDeactivate() {
	}

	public final boolean isActive() {
		return active;
	}

	protected abstract Module createContent(Renderable parent,
			InputManager listener, int requestCount);

	public void setContent(Renderable parent, InputManager listener,
			int requestCount) {
		// The subclass factory's module becomes the one that releaseResources disposes.
		this.content = createContent(parent, listener, requestCount);
	}

	public final Module getContent() {
		return this.content;
	}
	
	public Sprite createHandle(int type, int width, int height) {
		return null;
	}

	/**
	 * Binds the module to the cached graphics while the renderable draws.
	 */
	public final void attach(Module resource, Object pkg, Renderable renderable) {
		// The order matters: binding precedes drawing, and detachModule runs only after onAttach
		// returns normally, so an exception while drawing leaves the module bound.
		onBeforeAttach();
		cached.bindModule(resource, pkg);
		onAttach(renderable, cached);
		cached.detachModule();
		onAttached();
	}

	protected void onAttach(Renderable renderable, Gfx cached) {
		// Draws into the field, which attach() also passes as the parameter, so both refer to the
		// same Gfx.
		renderable.draw(this.cached);
	}

	protected void onAttached() {
	}

}
