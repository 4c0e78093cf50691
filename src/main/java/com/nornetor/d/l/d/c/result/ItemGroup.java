/*
 * Lists the levels of the current level set and gives each entry the player profiles that match
 * its level kind. onEnter gets the profile list from the game screen and treats a lone profile
 * without an image as no profiles. For each level index below getLevelCount, it dispatches the
 * profiles ProfileSelector picks for that level's kind. addAttachment adds an intro element, a
 * footnote when countMatchingServices is positive, and a progress-name entry while showHint is
 * set. findLevelIndex maps only row 0 to a level index.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.al.a.scene.EventNode;
import com.nornetor.d.al.a.scene.ListLayoutScene;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.IntValue;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.gameservices.PlayerProfile;
import com.nornetor.gameservices.ProfileSelector;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.text.font.TextLayout;

public class ItemGroup extends ListLayoutScene {

	private static final PairSet layoutDescriptor =
	new PairSet(new int[] {
		508, 58,
		508, 65,
		598, 1,
	});
	
	private int selectedIndex = -1;
	/**
	 * Starts true and is never changed in this class, so every addAttachment call adds the
	 * progress-name entry.
	 */
	private boolean showHint = true;
	
	public ItemGroup(SocialScene host, int x, int y, ViewConfig view, int unit, int gravity) {
		super(host, x, y, view, unit, gravity, 8, 3, 2048, 1536);
		mergeRegion(0, new PairSet(layoutDescriptor));
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Read before the profile list is built. The current level set must have at least this
		// many children.
		int count = getLevelCount();
		BaseGameScreen root = (BaseGameScreen)getGameManager();
		ObjectArray profiles = root.buildLevelList(true);
		if (profiles != null && profiles.getSize() > 0) {
			int n = profiles.getSize();
			// a single profile without an image counts as none
			if ((n == 1) && (((PlayerProfile)profiles.firstElement()).getImage() == null)) {
				n = 0;
			}
			if (n > 0) {
				Campaign campaign = getGameState();
				ElementGroup levels = campaign.getLevelSet(campaign.getCurrentLevelSetIndex());
				// Sized by the profile count and reused across levels. Clearing it after each
				// level keeps one level's matches out of the next.
				ObjectArray results = new ObjectArray(n);
				for (int i = 0; i < count; i++) {
					int kind = levels.getChild(i).getKind();
					ProfileSelector.selectProfiles(profiles, new IntValue(kind), 2, results);
					if (results.getSize() > 0) {					
						// Entries with no matching profile get no dispatch at all.
						EventNode node = (EventNode)getEntry(i);
						node.dispatch(results);
					}
					results.clear();
				}
			}
		}
	}

	@Override
	protected void registerScene() {
		super.registerScene();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	public void onPostLayout() {
		super.onPostLayout();
	}
	
	@Override
	protected void addAttachment(Dispatcher grid) {
		super.addAttachment(grid);
		ListScene app = getApp();
		
		StateNode intro = app.createElement(58, app.getNode(8), this);
		if (intro != null) {
			// Flag 8388608 is set on both the intro and the footnote before each is attached.
			intro.addFlags(8388608);
			grid.attachAuto(intro);
		}
		
		// The footnote is added only when a game service matches.
		if (countMatchingServices() > 0) {
			StateNode footnote = addEntityWith(65, app.newRefAt(1936220530), (TextLayout)null);
			footnote.addFlags(8388608);
			grid.attachAuto(footnote);
		}
		
		if (showHint) {
			StateNode finish = addEntity(1, new Binding(app.newNamedRef(getProgress().getName()), app.getNode(13)));
			// The entry is attached with its default component's flag state turned off.
			finish.getDefaultComponent().setFlagState(false);
			grid.attachAuto(finish);
		}
	}
	
	@Override
	protected void rebuildEntries() {
		super.rebuildEntries();
	}
	
	@Override
	protected int findLevelIndex(int column, int row) {
		// Row 0 maps through ProgressState.indexFor(column, false), and every other row gives -1,
		// meaning no level.
		return row == 0 ? ProgressState.indexFor(column, false) : -1;
	}
	
	@Override
	protected void onKindSet(int kind) {
		super.onKindSet(kind);
	}
	
	@Override
	public void layoutScene(Gfx gfx, Transform ctm, int pass) {
		super.layoutScene(gfx, ctm, pass);
	}
}
