/*
 * Ad rule whose extra check scans every level set of the current Campaign and accepts when one set
 * has more entries than the threshold and its entry at the threshold index is completed; a null
 * campaign rejects.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdRule;
import com.nornetor.ads.AdvertManager;
import com.nornetor.engine.core.Region;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.grid.PairSet;

/**
 * Accepts when any level set has more entries than the threshold and its entry at the threshold is finished. 
 */
public class LevelSetProgressCondition extends AdRule {
	
	private final int threshold;
	
	public LevelSetProgressCondition(AdvertManager creator, PairSet group, int kind, int viewMode, int threshold) {
		super(creator, group, new Region[]{new Region(kind, viewMode)});
		this.threshold=threshold;
	}
	public LevelSetProgressCondition(AdvertManager creator, int threshold) {
		// Passes -2 for both pair values and for the region, leaving only the threshold to choose.
		this(creator,PairSet.single(-2, -2),-2,-2,threshold);
	}
	@Override
	protected boolean acceptsExtra(AdDescriptor expectedDetails, AdManager manager) {
		// Casts both the base scene and its current level; a base scene that is not a
		// BaseGameScreen or a level that is not a Campaign throws ClassCastException.
		Campaign campaign=(Campaign)((BaseGameScreen)getGroup().getContext().getBaseScene()).getCurrentLevel();
		if (campaign!=null) {
			int count=campaign.getLevelSetCount();
			for (int i=0;i<count;i++) {
				ElementGroup levelSet=campaign.getLevelSet(i);
				int levels=levelSet.size();
				// Example with threshold 5: a set of 6 levels checks index 5, its sixth level; a
				// set of exactly 5 is skipped because index 5 would be out of range.
				if (levels>threshold) {
					if (levelSet.getChild(threshold).isCompleted()) {
						return true;
					}
				}
			}						
		}
		return false;
	}
}
