package com.nornetor.d.game;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.grid.LocatableArrayFactory;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertySet;

/**
 * Records level scores into a property set.
 */
public class LevelScores 
{

/**
 * Built with lastLevelKey, so the result key follows the same pattern as a set's last-level key,
 * with "RESULT" as the set name.
 */
public static final String resultKey = lastLevelKey("RESULT");



private PropertySet store;
private ObjectArray cache;

/** 
 * Creates a score recorder with an entry cache of the given initial size. 
 */
public LevelScores(PropertySet ps, int cacheSize)
{
	this.store = ps;
	// The second size argument is twice the initial size but never below 16: a size of 4 gives 16,
	// and 20 gives 40.
	cache = new ObjectArray(cacheSize, Math.max(cacheSize*2,16), LocatableArrayFactory.getInstance());
}



protected final PropertySet getStore()
{
	return store;
}


/**
 * Clears the entry cache.
 */
  
public void flushCache()
{
	cache.clear();
}



/**
 * Builds the key for the given name, qualified by the item's key.
 */

public static String buildScopedKey(String name, LevelObject item)
{
	return lookup(name, item.getKey());
}


/** 
 * Builds the key for the given name, qualified by the item's prefix.
 */
public static String buildScopedKeyOf(String name, LevelObject item)
{
	return lookup(name, item.kind);
}



/**
 * Builds a key from <code>prefix</code>, qualified by <code>objectKey</code>.
 */
public static String lookup(String prefix, String objectKey)
{
	return PropertyHelper.qualify(prefix, objectKey);
}



/**
 * Builds a key from <code>prefix</code> and <code>objectPrefix</code>.
 */
public static String lookupPrefixed(String prefix, String objectPrefix)
{
	return PropertyHelper.joinUnderscore(prefix, objectPrefix);
}




/**
 * Returns the name of the key containing the numeric value <code>"NUM_SCORE_GRADES"</code> 
 * for the given set.
 */

public static String scoreGradesKey(String setName)
{
	return lookup("NUM_SCORE_GRADES", lookupPrefixed("LEVELSET", setName));
}



/**
 * Returns the key holding the last level of the given set.
 */

public static String lastLevelKey(String setName)
{
	return PropertyHelper.joinUnderscore(setName, "LAST_LEVEL");
}

	

/**
 * Adds an entry to the cache.
 */
public void addEntry(CountingHolder entry)
{
	cache.add(entry);
}



public final int count()
{
	return cache.getCount();
}


public final CountingHolder entryAt(int pos)
{
	return (CountingHolder) cache.elementAt(pos);
}



/** 
 * Returns the matching entry for the given owner/kind value, or <code>null</code> 
 * if no match is found. 
 */
public final CountingHolder findEntry(int owner, int forKind)
{
	int idx = GridUtil.indexOfMatch(cache, true, owner, forKind);
	
	// indexOfMatch reports no match as -1, and that becomes null here.
	return idx==-1 ? null : (CountingHolder) cache.elementAt(idx);
}



/**
 * Records the end of a level.
  *
  * @param session The session being finished.
  *
  * @param gamestats Baseline stats; its label selects the score grades key.
  * May be <code>null</code>, in which case no score grade is recorded.
  *
  * @param levelstats Current stats; the difference from <code>gamestats</code> is applied.
  *
  * @param levelmod Modifiers applied to each stored value.  May be <code>null</code>.
  *
  * @param modFr Passed on to each modifier.
  */
  
public void finishLevel(GameSession session, StatsCollector gamestats,
				StatsCollector levelstats, CandidateScorer[] levelmod, Tickable[] modFr)
{
	// Passing -1 as the initial value adds 1 to the stored count, so each finished level
	// increments it.
	applyModifiers("NUM_GAME_WORLDS_FINISHED", 1, -1, levelmod, modFr);
		
	putValue(lookupPrefixed("LEVEL", "INTID"), session.getTitle().getKind());
	
	// Result codes are 2 when cleared, 1 when the game state is 6, and 0 otherwise. A cleared session wins
	// even if the game state is 6.
	if (session.isCleared())
		putValue(resultKey, 2);
	else	
		if (session.getGameState()==6) putValue(resultKey, 1);
		else putValue(resultKey, 0);


	// When gamestats is given, levelstats must not be null. Modifiers get the difference as the
	// addition and the current total as the start. For example, with a baseline of 40 and a
	// current total of 100, the addition is 60 and the start is 100.
	if (gamestats!=null)
	{
		int score = levelstats.totalSpan - gamestats.totalSpan;
		applyModifiers(scoreGradesKey(gamestats.label), score, levelstats.totalSpan, levelmod, modFr);
	} 
}



/**
 * Stores a key value into the store
 * @param name A full name of a data field
 * @param i A value to write
 */

protected final void putValue(String name, int i)
{
	if (store==null) return;
	store.setInt(name, i);
}



/** 
 * Gets the current value of a key, or 0 if there is no store.
 * @param name A full name of a data field
 */  

  
public final int getValue(String name) 
{
	// Missing keys read as 0, so raiseValue writes to a fresh key only when the value is above 0.
	if (store==null) return 0;
	return store.getIntOr(name, 0);
}



/**
 * Like {@link putValue} but only overwrites if the new value is higher than
 * the currently stored
 * value. 
 */

public final void raiseValue(String name, int i)
{
	if (i > getValue(name)) this.putValue(name, i);
}



/** 
 * A convenience that stores a value under the key given by the associated 
 * object and prefix. 
 */
protected void putValueFor(LevelObject item, String prefix, int v)
{
	putValue(buildScopedKeyOf(prefix, item), v);
}



/**
 * Applies the set of modifiers <code>mods</code> to the given value and stores
 * the highest result. 
 * @param initial The value to start from; -1 means the stored value plus <code>addition</code>.
 * @param prefix The key of the value.
 */
  
protected final void applyModifiers(String prefix, int addition, int initial, 
	CandidateScorer[] mods, Tickable[] scans)
{
	// -1 is a sentinel, so a literal starting value of -1 can't be passed. It always means "stored
	// value plus addition".
	if (initial==-1)  initial = getValue(prefix) + addition;
		
	if (mods!=null)
	for (int i=0; i<mods.length; i++)
	{
		CandidateScorer m = mods[i];		
		
		// Each modifier sees the running value. The value can only rise, so a lower modifier
		// result is ignored.
		initial = Math.max(initial,  m.maxScore(prefix, addition, initial, scans));
	}
	
	// Put the value to the store
	
	if (store!=null)
	{
		putValue(prefix, initial); 
	}
}



/**
 * Applies the set of modifiers <code>mods</code> to a score store like {@link applyModifiers}, but
 * qualifies the key by the item.
 */

protected void applyModifiersFor(LevelObject item, String prefix, int addition, CandidateScorer[] mods, 
						Tickable[] scans)
{
	// The key uses the item's prefix, not its key.
	applyModifiers(buildScopedKeyOf(prefix, item), addition, -1, mods, scans);
}


}
