/*
 * Keeps a named save-state PropertySet that is written to and read from a storage record, plus a
 * separate load-state set. The PreferenceStore loads and saves preferences under the same name
 * alongside each record. frameCounter holds the save-state version last read or written, so
 * saveIfChanged writes the record only when the version differs. dispose applies the subclass
 * defaults and then saves. The empty protected hooks let subclasses fill the sets and react to
 * loads and saves.
 */
package com.nornetor.engine.core;

import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.properties.PropertyOwner;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.engine.persist.Persistable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PersistentState implements Persistable, Disposable, IntListener, PropertyOwner
{
    protected static final String STORAGE_ROOT = (PathUtil.resolvePath("dpsf", "user", null));
    /**
     * Version of saveState at the last successful load or save; starts at 0.
     */
    private int frameCounter = 0;
    private final GameEngine owner;
    private final String name;
    private final PreferenceStore listeners;
    private final PropertySet saveState, loadState;
    
    public PersistentState(GameEngine game, String key, PreferenceStore listeners)
    {
        super();
        owner = (game);
        name = (key);
        this.listeners = listeners;
        saveState = new PropertySet(4);
        // The init hooks run from this constructor, before any subclass constructor body.
        initSaveState(saveState);
        loadState = new PropertySet(4);
        initLoadState(loadState);
    }
    
    @Override
    public final void dispose()
    {
        // Defaults are applied before saving, so they are part of what saveIfChanged compares and
        // writes.
        writeDefaults();
        saveIfChanged();
    }
    
    protected void writeDefaults()
    {
        applySaveDefaults(saveState);
        applyLoadDefaults(loadState);
    }

    protected final GameEngine getOwner()
    {
        return owner;
    }
    
    public final String getName()
    {
        return name;
    }
    
    public final boolean load()
    {
        boolean loaded = loadRecord();
        if (loaded)
            onLoaded();
        return (loaded);
    }
    
    protected boolean loadRecord()
    {
        boolean loaded = ResourceUtil.loadRecord(this, getOwner().getResources(), getStorageKey(), 
                11, 0, null);
        // remember the version just read so an unchanged state is not written back
        if (loaded)
            frameCounter = saveState.getVersion();
        // &= does not short-circuit, so preferences are loaded even when the record fails; the
        // result is true only if both succeed.
        loaded &= listeners.loadPreferences(name);
        return (loaded);
    }
    
    public final boolean saveIfChanged()
    {
        boolean saved = saveRecordIfChanged();
        if (saved)
            onSaved();
        return (saved);
    }
    
    protected boolean saveRecordIfChanged()
    {
        boolean saved;
        int version = saveState.getVersion();
        // Example: after loading version 3 with no changes, the version is still 3, so nothing is
        // written and the record counts as saved. If it has become 4, the record is written, and 4
        // is remembered only on success.
        if (frameCounter == version)
            saved = true;
        else
        {
            saved = ResourceUtil.saveRecord(this, getOwner().getResources(), getStorageKey(), 
                    11, 0, null);
            if (saved)
                frameCounter = version;
        }
        // Preferences are saved on every call, even when the record write was skipped or failed.
        saved &= listeners.savePreferences(name);
        return (saved);
    }

    /**
     * Only saveState goes into the record; loadState is never serialised here.
     */
    @Override
    public void writeState(DataOutput stream) throws IOException
    {
        saveState.writeState(stream);
    }

    @Override
    public void readState(DataInput stream) throws IOException
    {
        saveState.readState(stream);
    }
    
    protected String getStorageKey()
    {
        // Built from "user_" joined to the name, so each name has its own record.
        return (PathUtil.resolvePath("dpsf", "user_" + name, null));
    }
    
    public final PreferenceStore getListeners()
    {
        return listeners;
    }

    @Override
    public final PropertySet getProperties()
    {
        return saveState;
    }

    public final PropertySet getLoadState()
    {
        return loadState;
    }
    
    protected void initSaveState(PropertySet properties)
    {
    }

    @Override
    public void transformFromIndex(int frameTime)
    {
    }
    
    protected void initLoadState(PropertySet properties)
    {
    }
    
    protected void applySaveDefaults(PropertySet properties)
    {
    }
    
    protected void applyLoadDefaults(PropertySet loadState)
    {
    }
    
    protected void onLoaded()
    {
    }
    
    protected void onSaved()
    {
    }
}
