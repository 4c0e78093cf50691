package com.game.floppy.app;

import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundEmitter;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.listeners.BaseFactory;
import com.nornetor.engine.core.GameEngine;
import com.game.battle.machines.GameRuleset;
import com.game.scene.FlingScene;
import com.game.scene.ScreenView;

/**
 * The game's screen, the first scene the activities build: its sounds play through a ScreenView,
 * its HUD is the GameRuleset that defines the game's entities, and each game it starts is a
 * FloppyCampaign on that HUD.
 */
public class FloppyScene extends FlingScene {
	public FloppyScene(GameEngine engine) {
		super(engine);
	}

	@Override
	protected SoundEmitter createRenderer(AudioMixer mixer) {
		return new ScreenView(mixer);
	}

	@Override
	public BaseFactory createRenderer(GameEngine engine) {
		return new GameRuleset(engine);
	}

	/**
	 * The campaign keeps its progress in the current controller's properties, so the screen must
	 * be initialised (onInit) first. Its level sets are copies of the HUD's, which are built here
	 * if no view has built them yet.
	 */
	@Override
	public SaveGame createGame(int gameMode) {
		GameEngine engine = getEngine();
		LevelGame game = (LevelGame) getHudManager();
		game.ensureLevels();
		return new FloppyCampaign(game, getController().getProperties(),
				engine.getServices(), engine.getPurchases());
	}
}
