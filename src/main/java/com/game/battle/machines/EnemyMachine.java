package com.game.battle.machines;

import com.nornetor.engine.audio.SoundMixer;
import com.nornetor.engine.level.LevelLayout;
import com.nornetor.engine.level.SoundSet;
import com.nornetor.engine.level.data.LevelData;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.Launcher;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.engine.space.shapes.Extent;
import com.game.blocks.BlockHelper;

public class EnemyMachine extends BattleScene {

	public EnemyMachine(GameRuleset r, DeadMachine cfg, LevelLayout o, String lvlName, PropertySet values) {
		// Kills are counted by DeadCounter, so its three dead totals appear in this scene's stats.
		super(r, cfg, o, lvlName, new DeadCounter(values), 0.5f);
		// Both flags are set before finishSetup so setup sees them.
		setKindFlags(3, 0x80);
		setKindFlags(3, 0x40);
		finishSetup();
	}

	@Override
	protected Extent loadLayout(LevelData lv) {
		Extent dim = super.loadLayout(lv);
		// Runs after super so the base layout cannot switch the overlay back on.
		setOverlayEnabled(false);
		return dim;
	}

	@Override
	protected void buildLayers() {
		super.buildLayers();
		BlockHelper.populateSlots(this);
	}

	@Override
	protected SoundSet createSounds(SoundMixer mx) {
		return new EnemyVisual(mx, this);
	}

	@Override
	protected void writeStatus(int[] dataOut) {
		super.writeStatus(dataOut);
		Launcher l = getFirstLauncher();
		// Without a launcher, dataOut[1] keeps whatever super wrote.
		if (l != null)
			dataOut[1] = l.getAmmoTotal();
	}

	@Override
	public int getMode() {
		// A constant 2, the same for every instance.
		return 2;
	}

}
