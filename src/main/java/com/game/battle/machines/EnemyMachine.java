package com.game.battle.machines;

import com.nornetor.audio.AudioMixer;
import com.nornetor.d.game.LevelHandler;
import com.nornetor.d.game.LevelTask;
import com.nornetor.map.hooks.LevelDataXml;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.Launcher;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.bounds.BoundingBox;
import com.game.blocks.BlockHelper;

public class EnemyMachine extends BattleScene {

	public EnemyMachine(GameRuleset r, DeadMachine cfg, LevelHandler o, String lvlName, PropertySet values) {
		// Kills are counted by DeadCounter, so its three dead totals appear in this scene's stats.
		super(r, cfg, o, lvlName, new DeadCounter(values), 0.5f);
		// Both flags are set here so the level build (restart, once the bank holds the level's
		// textures and this world is the factory's session) sees them.
		addFlagsAt(3, 0x80);
		addFlagsAt(3, 0x40);
	}

	@Override
	protected BoundingBox buildResult(LevelDataXml lv) {
		BoundingBox dim = super.buildResult(lv);
		// Runs after super so the base layout cannot switch the tech layer (child 11) back on.
		getChild(11).setVisible(false);
		return dim;
	}

	@Override
	protected void createLayers() {
		super.createLayers();
		BlockHelper.populateSlots(this);
	}

	@Override
	protected LevelTask createTask(AudioMixer mx) {
		return new EnemyVisual(mx, this);
	}

	@Override
	protected void onStepsChanged(int[] dataOut) {
		super.onStepsChanged(dataOut);
		Launcher l = getFirstLauncher();
		// Without a launcher, dataOut[1] keeps whatever super wrote.
		if (l != null)
			dataOut[1] = l.getAmmoTotal();
	}

	@Override
	public int getStepCount() {
		// A constant 2, the same for every instance.
		return 2;
	}

}
