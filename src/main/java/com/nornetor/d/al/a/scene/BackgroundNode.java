package com.nornetor.d.al.a.scene;

import com.nornetor.d.game.GameSession;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.EntityView;

/**
 * The background of sub-type 5 (503/5): shows the running game session through the game's own
 * renderer. It ticks the session only when the factory gives it flag 2097152, and then by one
 * frame of the game's base rate per tick that has time.
 */
public class BackgroundNode extends EntityView {

	private int frameTime;

	public BackgroundNode(BaseScene stage, int type, int subType) {
		super(stage, type, subType);
		// The view ticks its scene by default; the factory decides for a running game.
		removeFlags(2097152);
	}

	/**
	 * Shows the session with the renderer of its game scene; a tick advances it by 1000 /
	 * frameRate ms.
	 */
	public void bind(GameSession session, int frameRate) {
		setScene(session, session.getStage().getNode());
		frameTime = 1000 / frameRate;
	}

	@Override
	protected void onKindSet(int delta) {
		// The game advances by its nominal frame, not by the time the menu measured; a call with no
		// time (a view's settling pass as it opens) advances it by none.
		super.onKindSet(delta > 0 ? frameTime : 0);
	}
}
