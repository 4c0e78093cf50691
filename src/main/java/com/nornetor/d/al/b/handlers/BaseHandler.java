/*
 * Disposable handler base: dispose drops the input manager reference, and start and stop are empty
 * hooks.
 */
package com.nornetor.d.al.b.handlers;

import com.nornetor.d.listeners.Disposable;
import com.nornetor.input.event.InputManager;

public abstract class BaseHandler implements Disposable {
	protected InputManager engine;

	@Override
	public void dispose() {
		engine = null;
	}

	public void start() {
		
	}
	
	public void stop() {
	}
}
