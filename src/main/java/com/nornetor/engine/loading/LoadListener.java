package com.nornetor.engine.loading;

/**
 * Told of the state changes of a LoadContext, and may veto them before they happen.
 */
public interface LoadListener {
	/**
	 * Returns false to keep the context in oldState.
	 */
	boolean canChange(LoadContext context, int oldState, int newState);

	/**
	 * Called after the context has moved from oldState to newState.
	 */
	void onChanged(LoadContext context, int oldState, int newState);
}
