package com.nornetor.engine.game.ui;

import com.nornetor.d.game.GameSession;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.ListScene;

/** 
 * A scene node whose text counts towards a target value taken from its model.
 */

public abstract class AnimatedCounter extends SceneNode
{
private GameSession model;
private int easing;
private boolean finished;

private StringBuffer textBuffer;
/**
 * MIN_VALUE means nothing has been shown yet. The first step jumps straight to the target.
 */
private int shown = Integer.MIN_VALUE, target = 0;

public AnimatedCounter(ListScene scene, int x, int y, int easing)
{
	super(scene, x, y);
	this.textBuffer = new StringBuffer(16);
	setEasing(easing);
}


public final void setModel(GameSession level)
{
	model = level;
	
	if (level!=null)
	{
		onModelAttached(level);
		// The step is not eased, so a newly attached model shows its target at once.
		advance(0, false);
	} else
	{
		detachChildren();
	}
}



protected GameSession getModel2()
{
	return model;
}



/** Sets the easing, in thousandths of the remaining distance per step. */
public void setEasing(int e)
{
	this.easing = e;
}

/**
 * Takes the target from the model until its state is set, then steps the counter.
 */
 
@Override
protected void onKindSet(int listener)
{
	super.onKindSet(listener);
	
	GameSession level = getModel2();
	
	if (level!=null)
	{
		if (!finished)
		{
			setTarget(level.getStep(0));
			// Once the state is set, the target stops following the model, and this step is not
			// eased, so it jumps to the target.
			if (level.isStateSet()) finished=true;
		}
		
		advance(listener, !finished);
	}
}



/**
 * Moves the shown value towards the target.
 */	
  
private void advance(int increment, boolean isEased)
{
	if (shown!=target)
	{
		// Fade to new value.
	
		TextNode title = getTitle();
	
		if (title!=null)
		{	
			if (shown==Integer.MIN_VALUE) shown=target;
			else if (isEased)
			{
				// Move easing/1000 of the remaining distance; jump when that rounds to zero
				int dist = target - shown;						
				// With easing 250, going from 0 to 100 gives steps of 25, then 18, and so on. With
				// 3 left, 750/1000 rounds to 0, so it jumps.
				int change = (easing * dist) / 1000;
				if (change==0) change = dist;
				shown += change;
				if (dist>0 ? shown>target : shown<target) shown=target;
			}
			else shown = target;
		
			// One buffer is reused for every step instead of building a new string.
			textBuffer.setLength(0);
			textBuffer.append(shown);
			title.setText(textBuffer);
		}
	}
	
}



/**
 * Sets the value the counter moves towards.
 * @param v Value after final animation cycle.
 */
  
public void setTarget(int v)
{
	target = v;
}


/**
 * Returns the target set in {@link setTarget}.  
 */
public final int getTarget()
{
	return target;
}



/**
 * Called when a model is attached; subclasses may override.
 */
protected void onModelAttached(GameSession model)
{}



/**
 * Gets the text node containing the score value.
 */

protected abstract TextNode getTitle();
}
