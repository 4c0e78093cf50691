/*
 * A GameSession whose title is a ShapeGroup and which holds the level description loaded for the
 * title's kind. The view is loaded in the constructor and again at the end of each clearTarget,
 * after the camera, children and stage batch have been cleared and prepareOverlay has run.
 */
package com.nornetor.d.game;

import com.nornetor.map.hooks.LevelDataXml;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.scene.mesh.CameraNode;

public abstract class ViewSession extends GameSession {
	private LevelDataXml view;

	public ViewSession(LevelGame game, int eventId, Level title,
			LevelHandler config, String stateLabel, LevelScores settings) {
		super(game, eventId, title, config, stateLabel, settings);
		refreshView();
	}

	protected final LevelDataXml getView() {
		return view;
	}

	@Override
	public void clearTarget() {
		super.clearTarget();
		setTransform((CameraNode) null);
		detachChildren();
		getStage().releaseBatch();
		prepareOverlay();
		removeFlags(524288);
		refreshView();
	}

	/**
	 * Runs in clearTarget right after the batch is released, so a subclass can re-create the
	 * batch buckets it needs.
	 */
	protected void prepareOverlay() {
	}

	protected void refreshView() {
		LevelGame root = (LevelGame) getStage();
		// Throws ClassCastException when the title is not a ShapeGroup.
		ShapeGroup title = (ShapeGroup) getTitle();
		int id = title.getKind();
		view = root.loadLevel(id, title, false);
	}

	protected final BoundingBox createViewResult() {
		LevelDataXml view = getView();
		return buildResult(view);
	}

	protected abstract BoundingBox buildResult(LevelDataXml view);
}
