/*
 * Base for result scenes that wait for a short hold, then advance a count frame by frame and tick
 * a sound as they go. The constructor reads the session score, the level index and the entity
 * value once and registers up to four optional sounds; onEnter resets progress and the selected
 * index. While getState() is 2, onKindSet runs a substate machine whose substate 1 calls the
 * canAdvance and onAdvance hooks each frame. Subclasses move progress and selection through
 * setProgress, selectItem and tickCounter.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.StepValue;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.audio.Sound;
import com.nornetor.audio.SoundEmitter;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ViewConfig;

public class TimedGridScene extends WorldCompletedScene {
	/**
	 * Taken from BaseScene.nextSceneId when the class loads; it is used as slot 0 whenever type-0
	 * sounds are present.
	 */
	protected static final int defaultState = BaseScene.nextSceneId();
	private int subState;

	/**
	 * Milliseconds until tickCounter plays the next tick sound.
	 */
	private int remaining;
	private int progress;
	private int selectedIndex;
	/**
	 * Accumulated delta that substate 0 must exceed before advancing starts.
	 */
	private int holdThreshold;
	private boolean timeoutFired;
	private int stateStartTime;
	/**
	 * Single-element array from which tickCounter reads the value left by playSoundNoListener.
	 */
	private int[] buffer;
	private float scale;

	private final int tileWidth;

	private final int tileHeight;

	private final int tileCount;
	
	public TimedGridScene (SocialScene parent, int navId, int viewFlags, ViewConfig vc, ElementCounter animation, ElementCounter e1, ElementCounter e2, ElementCounter e3)	{
		super(parent, navId, viewFlags, vc);
		this.holdThreshold = 200;
		this.scale = 0.5f;
		this.buffer = new int[1];
		
		setSlot(3, 1);
		
		GameSession session = getWorldState();
		StepValue p2 = getWorldEntity();
		// These ints are fixed for the scene's life; later session changes do not reach the
		// getters.
		this.tileWidth = session.getScore();
		this.tileHeight = session.getLevelIndex();
		this.tileCount = p2.getValue();
		SoundEmitter soundEmitter = getStateTracker();
		// Null counters are skipped; each non-null one becomes a type-0 sound with id 1 to 4.
		if (animation != null)	{
			soundEmitter.addSound(0, 0x1, null, animation);
		}
		if (e1 != null)	{
			soundEmitter.addSound(0,0x2, null, e1);
		}
		if (e2 != null)	{
			soundEmitter.addSound(0, 0x3, null, e2);
		}
		if (e3 != null)	{
			soundEmitter.addSound(0, 0x4, null, e3);
		}
		if (soundEmitter.getTypeCount(0) > 0)	{
			setSlot(0, defaultState);
			setSlot(1, 0);
		}
	}
	
	protected static ElementCounter createSprite(SocialScene p1, String vid, boolean multi) {
		ElementCounter sprite;
		// With multi, the variant count is the current level's stars: 3 stars gives
		// createSourceVariants(vid, 3).
		if (multi)	{
			BaseGameScreen gameScreen = (BaseGameScreen) p1.getContext().getBaseScene();	
			int stars = ((Campaign) gameScreen.getCurrentLevel()).getCurrentLevel().getStars();
			sprite = SoundEmitter.createSourceVariants(vid, stars);
		}	else	{
			sprite = SoundEmitter.createSimpleSource(vid);
		}
		return sprite;
	}
	
	protected static ElementCounter createSpriteAlt(SocialScene p1, String vid, boolean multi)	{
		ElementCounter sprite;
		// Like createSprite, but the variant count is the campaign's level-set count, passed with
		// 1.
		if (multi)	{
			BaseGameScreen gameScreen = (BaseGameScreen) p1.getContext().getBaseScene();
			Campaign campaign = (Campaign) gameScreen.getCurrentLevel();
			int count = campaign.getLevelSetCount();
			sprite = SoundEmitter.createVariantSource(vid, count, 1);
		}	else	{
			sprite = SoundEmitter.createSimpleSource(vid);
		}
		return sprite;
	}

	protected final int getTileWidth() {
		return this.tileWidth;
	}
	
	protected final int getTileHeight() {
		return this.tileHeight;
	}
	
	protected final int getTileCount() {
		return this.tileCount;
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		this.progress = 0;
		this.selectedIndex = Integer.MIN_VALUE;
		setSubState(0);
	}

	@Override
	public void onPostLayout() {
		super.onPostLayout();
	}

	@Override
	protected void onKindSet(int p1) {
		super.onKindSet(p1);
		if (getState() == 2)	{
			// 0: wait for the hold threshold, 1: advance, 2: play the closing sound once
			int state4 = getSubState();
			switch (state4)
			{
			case 0:	{
				if (getAccumulatedDelta() > this.holdThreshold)	{
					setSubState(1);
				}
				break;
			}
			case 1:	{
				if (canAdvance())	{
					onAdvance(p1);
				}
				break;
			}
			case 2:	{
				// timeoutFired lets the closing sound play once per entry into substate 2, 2000 ms
				// after entering it.
				if (!this.timeoutFired && (getElapsedTime() - this.stateStartTime) > 2000)	{
					SoundEmitter emitter = getStateTracker();
					emitter.playSoundSimple(4, 0, 2);
					this.timeoutFired = true;
				}
				break;
			}
			}
		}
	}

	/**
	 * Also stamps the entry time and clears timeoutFired, which the substate-2 timeout relies on.
	 */
	protected void setSubState(int subState) {
		this.subState = subState;
		this.stateStartTime = getElapsedTime();
		this.timeoutFired = false;
	}

	protected final int getSubState() {
		return this.subState;
	}

	protected void setProgress(int p1)	{
		this.progress = p1;
	}
	
	protected final int getProgress()	{
		return this.progress;
	}

	/**
	 * A single-variant sound plays variant 0 for every index; otherwise the variant matches the
	 * index, so index 2 plays variant 2.
	 */
	public void selectItem(int index, SceneNode p1) {
		this.selectedIndex = index;
		SoundEmitter emitter = getStateTracker();
		Sound sound = emitter.getSlot(3);
		if (sound != null)	{
			int varId = sound.getVariantCount() == 1 ? 0 : index;
			emitter.playSoundAt(sound.getTypeId(), sound.selectVariant(varId), 3, false, null);
		}
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}
	

	/**
	 * MIN_VALUE resets the countdown to 0 so the next real tick plays at once. Any other delta
	 * counts it down; on reaching 0 the tick sound plays, and the new wait is the value left in
	 * buffer[0] times scale, so 400 gives 200.
	 */
	protected void tickCounter(int delta)	{
		if (delta == Integer.MIN_VALUE) {
			this.remaining = 0;
		} else	{
			this.remaining -= delta;
			if (this.remaining <= 0) {
				SoundEmitter emitter = getStateTracker();
				emitter.playSoundNoListener(1, 0, 2, false, this.buffer);
				this.remaining = (int) (this.buffer[0] * this.scale);
			}
		}
	}
	
	/**
	 * Hooks: canAdvance gates each frame of substate 1, and onAdvance receives that frame's delta.
	 */
	protected boolean canAdvance()	{
		return true;
	}

	protected void onAdvance(int p1) {
	}
}
