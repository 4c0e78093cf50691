package com.nornetor.d.traverse;

import com.nornetor.d.listeners.Subscriber;

/**
 * compute() reads the value set by update() or setValue(). TreeWalker treats a zero result as
 * "keep walking".
 */
public interface Bindable {
	
	// computes the result for the current value
	int compute();
	
	// update the bindable item with a value
	void update(Object val);
	
	// sets the converter that computes results
	void setConverter(Subscriber conv);
	
	// stores the value that compute() evaluates
	void setValue(Object o);
}
