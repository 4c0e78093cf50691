/*
 * Persistent state that carries the current level along with its property data. Loading and saving
 * a record also load or save the level under the state's name. initSaveState seeds prompt
 * bookkeeping, and onSaved adjusts the DEPTH_3D preference when the presence of a renderer has
 * changed since the last saved run.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.PersistentState;
import com.nornetor.engine.core.PreferenceStore;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.properties.PropertySet;

public class GameplayState extends PersistentState {

    private SaveGame currentLevel;

    protected GameplayState(GameEngine app, String namespace, PreferenceStore listener) {
        super(app, namespace, listener);
    }
    
    @Override
    protected void initSaveState(PropertySet values) {
        super.initSaveState(values);
        values.setInt("NUM_DIFFICULTIES_COMPLETED", 0);
        values.set("RateAppStatus", (Object)"Prompt");
        // Both last-prompt times start at Long.MIN_VALUE; BaseGameScreen.recordRatePromptTime
        // overwrites the rate one.
        values.setLong("RateAppPromptTimeLast", Long.MIN_VALUE);
        values.set("MoreGamesStatus", (Object)"Prompt");
        values.setLong("MoreGamesPromptTimeLast", Long.MIN_VALUE);
    }
    
    @Override
    protected void initLoadState(PropertySet values) {
        super.initLoadState(values);
        values.setInt("NumLevelsCompleted", 0);
    }
    
    @Override
    protected void applySaveDefaults(PropertySet values) {
        super.applySaveDefaults(values);
        // Records whether a renderer is present; onSaved reads it back to detect a change.
        values.setBoolean("AppRunLastVR", getOwner().hasRenderer());
    }
    
    /**
     * Sets the level currently being played.
     */
    void setCurrentLevel(SaveGame level) {
        // Package-private; BaseGameScreen is the only caller here. A non-null level is loaded
        // under this state's name and refreshed, and null just clears it.
        currentLevel = level;
        if (currentLevel != null) {
            level.loadGame(getName());
            level.refresh();
        }
    }
    
    /**
     * The level currently being played or saved.
     */
    public final SaveGame getCurrentLevel() {
        return currentLevel;
    }

    @Override
    protected boolean loadRecord() {
        boolean handled = super.loadRecord();
        SaveGame level = currentLevel;
        if (level != null) {
            // The level is loaded even if the base load failed, because &= always evaluates its
            // right side; the result is true only if both succeed.
            handled &= level.loadGame(getName());
        }
        return handled;
    } //loadRecord
    
    @Override
    protected boolean saveRecordIfChanged() {
        boolean handled = super.saveRecordIfChanged();
        SaveGame level = currentLevel;
        if (level != null) {
            // The level is refreshed before its dirty check, and it is written only when dirty.
            level.refresh();
            if (currentLevel.isDirty()) {
                handled &= currentLevel.saveGame(getName());
            }
        }
        return handled;
    } //saveRecordIfChanged

    @Override
    protected void onSaved() {
        super.onSaved();
        // Nothing happens when no previous flag was stored.
        Object before = getProperties().getRaw("AppRunLastVR");
        if (before != null) {
            PreferenceStore editor = getListeners();
            boolean prevRequiresVr = ((Boolean)before).booleanValue();
            boolean nowRequiresVr = getOwner().hasRenderer();
            // If the renderer has gone since the last run, DEPTH_3D drops to its minimum. If it is
            // newly present and DEPTH_3D equals its default, the value is set to default.
            if (prevRequiresVr) {
                if (!nowRequiresVr) {
                    editor.setToMinimum("DEPTH_3D");
                }
            } else {
                if (nowRequiresVr
                && (editor.getInt("DEPTH_3D") == editor.getDefaultValue("DEPTH_3D"))) {
                    editor.setToDefault("DEPTH_3D");
                }
            }
        }
    }

    @Override
    public void transformFromIndex(int newSlot) {
        super.transformFromIndex(newSlot);
        SaveGame level = currentLevel;
        if (level != null) {
            // A slot change is forwarded to the current level when there is one.
            level.transformFromIndex(newSlot);
        }
    }
}
