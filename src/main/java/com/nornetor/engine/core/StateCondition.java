/*
 * Abstract pair of checks deciding, for a given PersistentState, whether it may be saved and
 * whether it may be loaded.
 */
package com.nornetor.engine.core;

public abstract class StateCondition
{
    public abstract boolean canSave(PersistentState state);
    public abstract boolean canLoad(PersistentState state);
}
