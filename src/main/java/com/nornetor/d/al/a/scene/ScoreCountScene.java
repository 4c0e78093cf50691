/*
 * Shows a level's results as a counting animation: each nonzero step value from the game session
 * is moved into a running total a few units per frame. A list label names the step being counted,
 * and an optional grade label follows the star segment the total has reached. getDefaultChild
 * builds five text slots on one root, onAction stacks them vertically, and onEnter starts counting
 * at step 0. onAdvance is driven by TimedGridScene once its hold delay has passed, and it
 * alternates a counting phase (frameTimer 0) with a 1500 ms fade before moving to the next step.
 * canHandle reacts to a node whose Y is 3 by showing a dialog and, for levels without flag 4,
 * advancing the campaign's level index.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.StepValue;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.audio.SoundEmitter;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralList;
import com.nornetor.d.aj.text.PrefixedNameListElement;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;

public class ScoreCountScene extends TimedGridScene {
	/**
	 * Step index now being counted, or -1 when idle; onAdvance does nothing while it is -1, so
	 * counting runs only between startIndex and the end of the last nonzero step.
	 */
	private int currentIndex;
	/**
	 * Amount of the current step still to be moved into progress; child 3 shows it.
	 */
	private int displayedScore;
	/**
	 * 0 while counting; otherwise the milliseconds left in the fade after a step finishes,
	 * counting down from 1500.
	 */
	private int frameTimer;
	/**
	 * Units moved per frame for the current step: one twentieth of the step, at least 1.
	 */
	private int stepSize;

	public ScoreCountScene(SocialScene parent, int sceneId, int viewFlags, ViewConfig vc) {
		super(parent, sceneId, viewFlags, vc, new LiteralElement("ScoreCount"), new LiteralElement("ScoreCountFinish"), new LiteralElement("ResultGrade"), new LiteralElement("ResultGradeFinish"));
		this.currentIndex = -1;
		this.displayedScore = Integer.MIN_VALUE;
		this.frameTimer = 1500;
	}

	@Override
	protected SceneNode getDefaultChild() {
		ListScene list = getApp();
		Dispatcher overlay = getOverlay();
		SceneNode root = (SceneNode) list.newObjectOfType(12);
		TextLayout layoutA = list.getNode(0);
		TextLayout layoutB = list.getNode(1);
		TextLayout layoutC = list.getNode(8);
		root.initChildrenWithFlag(5, false);
		overlay.setPrimaryChild(root);
		// populate
		GameSession session = getWorldState();
		StepValue entity = getWorldEntity();
		TextNode root$ref = list.createTextNode();
		TextNode level$ref = list.createTextNode();
		TextNode list$ref = list.createTextNode();
		TextNode result$ref = list.createTextNode();
		StringTable table = getResources();
		// GRADE
		PrefixedNameListElement gradeFmt = new PrefixedNameListElement(table, new NameElement(table, 1735549284), 1735536688, entity.getStars());
		
		// format list
		int idx = 0;
		int levels = session.getStepCount();
		int parId = getTileCount();
		// One label per step plus one extra entry at index levels; child 2 shows the entry chosen
		// through setSize, and the extra entry is chosen when counting ends.
		LiteralList grades = new LiteralList(levels + 1);
		for (; idx < levels; ++idx)	{
			String label = table.getDescription(FourCc.packWithIndex(1651454000, idx));
			grades.setLiteral(idx, label);
		}
		// The extra entry is the formatted par text when the entity value is not MIN_VALUE and the
		// session score held by getTileWidth does not exceed it; with a value of 100, a score of
		// 90 uses the par text and a score of 120 uses the other label.
		if (parId != Integer.MIN_VALUE && getTileWidth() <= parId)	{
			String parLabel = table.getDescription(1668441443);
			String parText = StringUtils.format(parLabel, new Integer(parId));
			grades.setLiteral(idx, parText);
		}	else	{
			String succLabel = table.getDescription(1852990819);
			grades.setLiteral(idx, succLabel);
		}
		// set format
		root$ref.setFormat(list.newRefAt(1953461091), layoutB, 12);
		root.setChild(0, root$ref);
		level$ref.setFormat(ElementCounter.EMPTY, layoutA, 12); 
		root.setChild(1, level$ref);
		// The grade slot exists only for more than one star, so child 4 may be null; onAction and
		// setProgress both check for that.
		if (entity.getStars() > 1)	{
			TextNode grade$ref = list.createTextNode();
			grade$ref.setFormat(gradeFmt, layoutC, 12);
			root.setChild(4, grade$ref);
		}
		list$ref.setFormat(grades, layoutB, 12);
		root.setChild(2, list$ref);
		result$ref.setFormat(ElementCounter.EMPTY, layoutA, 12);
		root.setChild(3, result$ref);
		// insert
		StateNode ainfos = addEntityWith(3, list.newRefAt(1869308281), null);
		overlay.attachAuto(ainfos);
		return overlay;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// super.onEnter first resets progress and sets the selected index to MIN_VALUE, so the
		// following setProgress(0) can select the starting grade segment right away.
		startIndex(0);
		setProgress(0);
	}

	@Override
	protected void onAction(BoundingBox bb) {
		SceneNode root = getCurrentRoot();
		BoundingBox bounds = root.getBounds();
		TextNode idSlot = (TextNode) root.getChild(0);
		TextNode levelList = (TextNode) root.getChild(1);
		TextNode gradeSlot = (TextNode) root.getChild(4);
		TextNode potSlot = (TextNode) root.getChild(2);
		TextNode expSlot = (TextNode) root.getChild(3);
		// stack the labels vertically with equal gaps
		float idHeight = idSlot.getBounds().getHeight();
		float levelHeight = levelList.getBounds().getHeight();
		float gradeHeight = gradeSlot == null ? 0 : gradeSlot.getBounds().getHeight();
		float potHeight = potSlot.getBounds().getHeight();
		float expHeight = expSlot.getBounds().getHeight();
		// The spare height is split into three gaps: below slot 2, between slot 3 and slot 0, and
		// above the stack. The other rows touch. For example, height 100 with labels totalling 70
		// gives av = 10. gradeHeight is 0 when slot 4 is absent.
		float av = ( bounds.getHeight() - (potHeight + expHeight + idHeight + levelHeight + gradeHeight) ) / 3;
		float z = bounds.getMinZ();
		float x = bounds.getX();
		potSlot.getValidTransform().setPosition(x, av, z);
		float y = potHeight + av;
		expSlot.getValidTransform().setPosition(x, y, z);
		y += expHeight + av;
		idSlot.getValidTransform().setPosition(x, y, z);
		// Slots 0 and 1 touch, and slot 4 sits directly above slot 1.
		y += idHeight;
		levelList.getValidTransform().setPosition(x, y, z);
		if (gradeSlot != null)	{
			gradeSlot.getValidTransform().setPosition(x, y + levelHeight, z);
		}
	}
	
	@Override
	protected void onAdvance(int elapsed)	{
		super.onAdvance(elapsed);
		if (this.currentIndex != -1)	{
			int newScore;
			int alpha = 255;
			SceneNode root = getCurrentRoot();
			TextNode slot3 = (TextNode) root.getChild(2);
			TextNode slot4 = (TextNode) root.getChild(3);
			// Counting phase: min(stepSize, displayedScore) moves into progress each frame; a step
			// of 100 has stepSize 5 and takes 20 frames, while a step of 7 has stepSize 1 and
			// takes 7.
			if (frameTimer == 0)	{
				newScore = displayedScore >= stepSize ? stepSize : displayedScore;
				setDisplayedScore(displayedScore - newScore);
				setProgress(getProgress() + newScore);
				// Step done: start the 1500 ms fade and reset the tick countdown so the next tick
				// sound plays at once.
				if (displayedScore == 0)	{
					frameTimer = 1500;
					tickCounter(Integer.MIN_VALUE);
					SoundEmitter emitter = getStateTracker();
					emitter.playSoundDefault(2);
				}	else  if (elapsed > 0)	{
					tickCounter(elapsed);
				}
			}	else	{
				frameTimer -= elapsed;
				if (frameTimer > 0)	{
					// The step's label and amount fade linearly: 750 ms left gives alpha 127.
					alpha = frameTimer * 255 / 1500;
				}	else	{
					GameSession session = getWorldState();
					int length = session.getStepCount();
					int splitIndex = currentIndex + 1;
					// Step 0 is always started by onEnter, even when zero; after it, zero steps
					// are skipped.
					while (splitIndex < length)	{
						// find next nonzero value
						int delta = session.getStep(splitIndex);
						if (delta == 0)	{
							++splitIndex;
						}	else	{
							break;
						}
					}
					if (splitIndex < length)	{
						startIndex(splitIndex);
					}	else {
						// end
						this.currentIndex = -1;
						slot3.setSize(length);
						slot4.setText(" ");
						SoundEmitter emitter = getStateTracker();
						emitter.playSoundDefault(2);
					}
				}
			}
			// Alpha is 255 except during the fade, so both slots return to full opacity when the
			// next step starts.
			slot3.setAlpha(alpha);
			slot4.setAlpha(alpha);
		}
	}
	
	/**
	 * Begins counting a step: child 2 switches to that step's label, and frameTimer 0 puts
	 * onAdvance into the counting phase on its next call. A zero amount ends on the first frame
	 * and goes straight to the fade.
	 */
	private void startIndex(int index)	{
		int amount;
		amount = getWorldState().getStep(index);
		((TextNode) getCurrentRoot().getChild(2)).setSize(index);
		currentIndex = index;
		stepSize = Math.max(1, amount / 20);
		this.frameTimer = 0;
		setDisplayedScore(amount);
	}
	
	/**
	 * Keeps child 3's number and displayedScore in step; every change to the remainder goes
	 * through here.
	 */
	private void setDisplayedScore(int score)	{
		TextNode slot = (TextNode) getCurrentRoot().getChild(3);
		slot.setNumber(score);
		this.displayedScore = score;
	}

	/**
	 * Besides storing the total, refreshes the labels: child 1 shows the number, and when the
	 * grade node exists, the entity segment containing the total picks the grade. selectItem,
	 * which plays the slot-3 sound, runs only when the segment changes and is not -1, so each
	 * boundary crossing triggers it once.
	 */
	@Override
	protected void setProgress(int progress)	{
		super.setProgress(progress);
		// update labels 0 1 4
		int factor = -1;
		SceneNode root = getCurrentRoot();
		TextNode tnode0 = (TextNode) root.getChild(0); 
		TextNode tnode1 = (TextNode) root.getChild(1); 
		TextNode tnode2 = (TextNode) root.getChild(4);
		if (tnode2 != null)	{
			StepValue entity = getWorldEntity();
			int state2 = getSelectedIndex();
			int index = entity.segmentOf(progress);
			factor = mapValue(index);
			if (index != state2 && index != -1)	{
				selectItem(index, null);
				tnode2.setSize(index);
				tnode2.onResize(0, factor);
			}
		}
		tnode0.onResize(0, factor);
		tnode1.setNumber(progress);
		tnode1.onResize(0, factor);
	}
	
	/**
	 * Hook for subclasses giving the value passed to onResize for the labels; it is -1 here, and
	 * also -1 when there is no grade node.
	 */
	protected int mapValue(int segment)	{
		return -1;
	}

	/**
	 * Clears audio channel 0 before the base class deactivates.
	 */
	@Override
	public void onDeactivate() {
		getGame().getAudio().setChannel(0, null);
		super.onDeactivate();
	}
	
	/**
	 * Acts only when the base class leaves the node unhandled. With flag 4 on the current level, a
	 * dialog for screen params 541 is shown with false. Otherwise the current screen id is shown
	 * with true, and the level index moves forward unless it is already the last in the set: index
	 * 2 of 3 stays at 2.
	 */
	@Override
	protected boolean canHandle(SceneNode source)	{
		boolean handled = super.canHandle(source);
		if (!handled)	{
			if (source.getY() == 3)	{
				BaseGameScreen gameScreen = (BaseGameScreen) getGameManager();
				Campaign campaign = (Campaign) getLevelState();
				boolean bonus = campaign.getCurrentLevel().hasAllFlags(4);
				Sprite action;
				if (bonus)	{
					action = new Sprite(1, new ScreenParams(541));
					handled = showDialog(action, false);
				}	else	{
					int sid = gameScreen.getScreenId();
					action = new Sprite(4, new ScreenParams(sid));
					handled = showDialog(action, true);
					ElementGroup segGroup = campaign.getCurrentLevelSet();
					int index2 = campaign.getCurrentLevelIndex();
					if (index2 < (segGroup.size() - 1))	{
						campaign.setCurrentLevelIndex(index2 + 1);
					}
				}
			}
		}
		return handled;
	}
}
