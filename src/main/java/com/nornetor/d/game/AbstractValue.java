/*
 * Abstract base for values that implement Copyable and Hasher; the copy constructor copies no
 * state of its own.
 */
package com.nornetor.d.game;

import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.Hasher;

/**
 * Base for copyable, comparable values
 */
public abstract class AbstractValue 
	implements Copyable, Hasher {

	/**
	 * Subclasses supply all state, so this base holds nothing to initialize.
	 */
	protected AbstractValue() {}

	protected AbstractValue(AbstractValue copy) {}

}
