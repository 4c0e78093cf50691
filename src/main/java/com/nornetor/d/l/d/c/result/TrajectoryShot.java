/*
 * A main menu screen that adds a trajectory_extension item for ad unit 1612 once it is ready,
 * provided both that unit and an advert config exist. It removes the item again when target
 * resolution yields -1 for ad data whose width is not 540.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdSpec;
import com.nornetor.ads.AdUnit;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.c.scenes.MainMenuScreen;

public class TrajectoryShot extends MainMenuScreen {
	/**
	 * The id is allocated once at class initialisation, so every instance shares it.
	 */
	protected static final int trajectoryFlag = allocateId();

	public TrajectoryShot(GameEngine engine, AdSpec[] adSpecs) {
		super(engine, adSpecs);
	}

	@Override
	protected void onReady() {
		super.onReady();
		AdUnit unit = findUnit(1612);
		if ((unit != null) && (getAdvertConfig() != null)) {
			addItemFor(trajectoryFlag, unit, 0, "trajectory_extension");
		}
	}

	@Override
	protected int resolveLevelSetTarget(AdDescriptor data) {
		int target = super.resolveLevelSetTarget(data);
		if ((target == -1) && (data.width != 540)) {
			removeIfStale(trajectoryFlag);
		}
		return target;
	}
}
