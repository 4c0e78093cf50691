/*
 * Keeps a life count between 0 and maxLives and regenerates lives over time. Whenever the count
 * falls below the cap, an award timestamp is stored. Each transformFromIndex call then grants one
 * life per full awardInterval elapsed since that timestamp. The count and timestamp live in the
 * PropertySet, where Long.MIN_VALUE means no timer is running.
 */
package com.nornetor.d.game;

import com.nornetor.math.MathUtil;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.listeners.IntListener;

public class LivesManager implements IntListener
{
	private PropertySet store;
	private int maxLives;
	private long awardInterval;
	private boolean awardPaused;

	@Override
	public void transformFromIndex(int val)
	{
		awardIfDue();
	}

	private void awardIfDue()
	{
		long previousAwardTime = store.getLong("LM_PREVIOUS_AWARD_TIME");
		if(previousAwardTime != Long.MIN_VALUE)
		{
			long now = System.currentTimeMillis();
			long period = now - previousAwardTime;
			if(period >= awardInterval)
			{
				// Example: with awardInterval 60000 and 150000 ms elapsed, two lives are added.
				// The timestamp restarts at now, dropping the 30000 ms remainder, or is cleared
				// once the cap is reached.
				addLives((int) (period / awardInterval));
				store.setLong("LM_PREVIOUS_AWARD_TIME", getLives() < maxLives ? now : Long.MIN_VALUE);
			}
		}
	}

	public final int getLives(){return store.getInt("LM_NUM_LIVES");}
	public final int getMaxLives(){return maxLives;}

	protected final void addLives(int delta)
	{
		int currentLives = store.getInt("LM_NUM_LIVES");
		// Clamping makes a loss at 0 or a gain at the cap change nothing. The timer starts only
		// when it was idle or the count just dropped from full; otherwise the running timer is
		// kept.
		int newLives = MathUtil.clampInt(currentLives + delta, 0, maxLives);
		if(newLives != currentLives)
		{
			store.setInt("LM_NUM_LIVES", newLives);
			if(newLives < maxLives)
			{
				if(store.getLong("LM_PREVIOUS_AWARD_TIME") == Long.MIN_VALUE || currentLives == maxLives)
				{
					store.setLong("LM_PREVIOUS_AWARD_TIME", System.currentTimeMillis());
				}
			}
			else
			{
				store.setLong("LM_PREVIOUS_AWARD_TIME", Long.MIN_VALUE);
			}
		}
		setAwardPaused(false);
	}

	public final void gainLife()
	{
		addLives(1);
	}

	public final void loseLife()
	{
		addLives(-1);
		// Set after addLives, which always clears the pause, so the paused state survives.
		setAwardPaused(true);
	}

	/** @return {@code true} if the number of lives was changed in any way */
	public final boolean refillLives()
	{
		int maxLossCount = maxLives - getLives();
		if(maxLossCount > 0)
		{
			addLives(maxLossCount);
			return true;
		}
		return false;
	}

	public int getMillisUntilAward()
	{
		long previousAwardTime = store.getLong("LM_PREVIOUS_AWARD_TIME");
		// Once the award is overdue, the remaining time is floored at 0.
		if(previousAwardTime == Long.MIN_VALUE) return Integer.MIN_VALUE; // no threshold set
		else
		{
			long awardTime = previousAwardTime + awardInterval;
			long now = System.currentTimeMillis();
			return Math.max(0, (int) (awardTime - now));
		}
	}

	public void setAwardPaused(boolean b){awardPaused = b;}
	public final boolean isAwardPaused(){return awardPaused;}
	public final int getMinLives(){return 0;}
}
