/*
 * Loads per-material impact and destroy sounds for a level and picks one by mode. enable wraps
 * every stage entry in a SoundSlot; applyTo reloads each slot's ids by building names from a
 * prefix, the entry's label or title, and a suffix; getSoundId finds a slot by title and returns
 * its first available id in the mode's fallback order. clearSounds also re-adds the currency
 * pickup sound.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.d.game.Level;
import com.nornetor.d.game.LevelTask;
import com.nornetor.d.game.MapNode;
import com.nornetor.d.game.ShapeLayerBase;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.engine.naming.Named;

public class SoundManager extends LevelTask
{
  class SoundSlot implements Named
  {
    private String[] prefixes =
    {
      "Impact_", "Destroy_",
      "Destroy_",
    };
    private String[] suffixes =
    {
      "_", "_s_",
      "_m_",
    };
    /**
     * Row m is the category order tried by pickVariant(m): mode 1 tries Destroy_ with _s_ first,
     * then _m_, then Impact_. mode must be 0 to 2.
     */
    public int[][] order =
    {
      { 0, 1, 2,},
      { 1, 2, 0,},
      { 2, 1, 0,},
    };
    public MapNode owner;
    /**
     * ids[k] holds the ids for category k; each inner array has one slot, so only variant 0 is
     * looked up, and -1 means not found.
     */
    public int[][] ids;
    private boolean loaded;

    public SoundSlot(MapNode o)
    {
      owner = o;
      ids = new int[3][];
      for(int ii = 0; ii < ids.length; ii++)
      {
        ids[ii] = new int[1];
      }
      ArrayUtils.fill(ids, -1, 0, ids.length);
    }
    
    @Override
    public String getName()
    {
      return owner.title;
    }

    public final int pickVariant(int mode)
    {
      return firstAvailable(ids, order[mode]);
    }
  
    /**
     * Returns -1 when every picked category is -1.
     */
    private int firstAvailable(int[][] variants, int[] picks)
    {
      int result = -1;
      for(int ii = 0; ii < picks.length; ii++)
      {
        result = variants[picks[ii]][0];
        if(result != -1)
        {
          break;
        }
      }
      return result;
    }
  
    /**
     * loaded turns true only after a pass finds no sound at all, which stops later passes; a slot
     * with any sound found is looked up again on every call.
     */
    public void reload()
    {
      if(!loaded)
      {
        boolean found = false;
        for(int jj = 0; jj < ids.length; jj++)
        {
          if(ids[jj] == null)
          {
            ids[jj] = new int[1];
          }
          if(loadVariants(ids[jj], prefixes[jj], suffixes[jj]))
          {
            found = true;
          }
        }
        if(!found)
        {
          loaded = true;
        }
      }
    }
    
    /**
     * With label Wood, category 1 looks up Destroy_Wood_s_0. nameBuilder is the manager's shared
     * buffer and is reset before each name.
     */
    private boolean loadVariants(int[] loadIds, String prefix, String suffix)
    {
      boolean found = false;
      for(int ii = 0; ii < loadIds.length; ii++)
      {
        nameBuilder.setLength(0);
        nameBuilder.append(prefix);
        if(owner.label != null)
        {
          nameBuilder.append(owner.label);
        }
        else
        {
          nameBuilder.append(owner.title);
        }
        nameBuilder.append(suffix);
        nameBuilder.append(ii);
        loadIds[ii] = findIndex(2, nameBuilder.toString());
        if(loadIds[ii] != -1)
        {
          found = true;
        }
      }
      return found;
    }
  }
  
  /**
   * One SoundSlot per registered entry, searched by name in getSoundId.
   */
  private ObjectArray     cache       = new ObjectArray(16, 16);
  protected ElementCounter pickupSound = createSourceVariants(
    "Pickup_Currency",
    1);
  private StringBuffer nameBuilder = new StringBuffer();

  public SoundManager(AudioMixer dispatcher, BaseBody parent)
  {
    super(dispatcher, "/Audio/", parent);
  }

  /**
   * Registers level graphics for sounds.
   */
  @Override
  public void enable()
  {
    super.enable();
    ShapeLayerBase layer = (ShapeLayerBase)getParent().getStage();
    int size = layer.getEntryCount();

    for(int ii = 0; ii < size; ii++)
    {
      register(layer.getEntryAt(ii));
    }
  }
  
  @Override
  protected void clearSounds()
  {
    super.clearSounds();
    // Re-added after super clears, so the currency pickup sound comes back after every clear;
    // 20005 is the code createObject uses for CurrencyReward.
    addSound(2, 0, new PairSet(new int[]{20005, -2}), pickupSound);
  }
  
  public void register(MapNode o)
  {
    cache.add(new SoundSlot(o));
  }

  @Override
  public void applyTo(PairSet cm, Level dm)
  {
    super.applyTo(cm, dm);
    for(int ii = 0, size = cache.getSize(); ii < size; ii++)
    {
      ((SoundSlot)cache.elementAt(ii)).reload();
    }
  }

  public int getSoundId(String blendCode, int action)
  {
    SoundSlot item = (SoundSlot)NameSearch.findNameIn(
      cache,
      blendCode,
      0);
    return item.pickVariant(action);
  }
}
