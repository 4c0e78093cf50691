/*
 * Holds name tables for boss, target, object, ammo, momentum, precision and smoke kinds, and
 * chooses which launch effect to play for an object.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.ControllerFactory;
import com.nornetor.actor.TargetActor;

public abstract class TypeNames extends ControllerFactory {
	
	static final String [] bossTypes = {null, "BOSS_SMALL", "BOSS_LARGE", "MINI_GAME", null };
	static final String [] targetTypes = {"TARGET", "LAUNCHER"};
	/**
	 * Null entries mark indices that have no name.
	 */
	static final String [] objectTypes = {"CONVEYOR", "ROTATOR", "LAUNCHER", null, "AMMO_BASIC", "SURGER", "SPLITTER", "BOMB_TIMED", "STICKY_BOMB", "CRUSHER", "BOOMERANG", "HOMER", "BOUNCER", "EXPLODER", "BUILDING_BLOCK", "THRUSTER", "ROLLER", "ASTRO", "CARD", null, null };
	static final String [] ammoStates = {"LOADED", "EMPTY" };
	static final String [] momentumModes = {"MOMENTUM", "MOMENTUM_OFF", "MOMENTUM_EXPLODES" };
	static final String [] precisionModes = {"PRECISION", "BASIC", "BASIC_SMALL"};
	static final String [] smokeModes = {"SMOKE", "SMOKE_WHITE"};
		
	public static void playLaunchEffect(TargetActor object, boolean persistent, boolean supportSecondary) {
		LaunchOptions launchOptions = ((SpeedLimitedBody)object.getDef()).getSecondary();
		
		int force;
		int config = -1;

		if (launchOptions == null)
			return;
		
		// In state 1 the primary config is used with force 4; without one nothing is requested.
		if (object.getState() == 1) {
			if (launchOptions.primary != -1) {
				force = 4;
				config = launchOptions.primary;
			} else
				force = 2;
		} else {
			// In other states the secondary config is used with force 3 when supportSecondary is
			// true. Otherwise the tertiary config is used with force 3 when persistent is true.
			// When none of these apply, config stays -1 and no request is made.
			if (supportSecondary && launchOptions.secondary != -1) {
				config = launchOptions.secondary;
				force = 3;
			} else {
				force = 2;
			}
			if (config == -1 && persistent && launchOptions.tertiary != -1) {
				force = 3;
				config = launchOptions.tertiary;
			}
		}
		if (config != -1) {
			object.getAttachedSlot().requestById(config, force, false, null);
		}
	}
																	
}
