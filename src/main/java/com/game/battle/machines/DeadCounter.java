/*
 * Adds three death tallies, for astros, machines and other objects, to the launch statistics. Each
 * modifier applied to a level object is also added to the tally picked by that object's getX()
 * value. At level end each tally goes back through applyModifiers under a key looked up from
 * NUM_DEAD and its category name, and flushCache sets all three to zero.
 */
package com.game.battle.machines;

import com.nornetor.d.game.CandidateScorer;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.LevelObject;
import com.nornetor.d.game.StatsCollector;
import com.nornetor.d.game.Tickable;
import com.nornetor.d.l.d.actor.LaunchStats;
import com.nornetor.d.l.d.actor.SpeedLimitedBody;
import com.nornetor.d.properties.PropertySet;

public class DeadCounter extends LaunchStats {
	private int machineDead, astroDead, objectDead;

	public DeadCounter(PropertySet values) {
		super(values);
	}

	@Override
	public void flushCache() {
		super.flushCache();
		machineDead = astroDead = objectDead = 0;
	}

	@Override
	public void finishLevel(GameSession session, StatsCollector copy0, StatsCollector copy1,
			CandidateScorer[] values, Tickable[] objects) {
		super.finishLevel(session, copy0, copy1, values, objects);
		applyModifiers(lookupPrefixed("NUM_DEAD", "ASTRO"), astroDead, -1, values, objects);
		applyModifiers(lookupPrefixed("NUM_DEAD", "MACHINE"), machineDead, -1, values, objects);
		applyModifiers(lookupPrefixed("NUM_DEAD", "OBJECT"), objectDead, -1, values, objects);
	}

	@Override
	protected void applyModifiersFor(LevelObject o, String stat, int delta,
			CandidateScorer[] values, Tickable[] objects) {
		super.applyModifiersFor(o, stat, delta, values, objects);
		// The two case values select the astro and machine tallies, and every other value falls
		// through to the object tally.
		switch (o.getX()) {
			case 20035:
				astroDead += delta;
				break;
			case 20045:
				machineDead += delta;
				break;
			default:
				// counters are not counted as destroyed objects
				boolean isCounter = o instanceof SpeedLimitedBody
						&& ((SpeedLimitedBody) o).getResourceList() instanceof Counter;
				if (!isCounter) {
					objectDead += delta;
				}
				break;
		}
	}
}
