/*
 * Score column on the animated counter: attaching a session fills up to six child slots with text
 * nodes, one per given layout, and layout stacks them vertically. Slot 1 is the counter's own
 * animated title. Three element counters fetched at construction, plus one built from the session
 * title's step value, supply the label texts.
 */
package com.nornetor.engine.game.ui;

import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.StepValue;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.ListScene;

/**
 * Displays a column of score labels, implemented as multiple text nodes.
 */

public class ScoreColumn extends AnimatedCounter
{
private ElementCounter headerSprite, valueSprite, footerSprite;
private int flags = 2;
private float scale = 1f;

/**
 * Any of these may be null, which leaves that child slot empty; the four-layout constructor passes
 * null for star and footer.
 */
private final TextLayout headerTemplate, valueTemplate, countTemplate, bonusTemplate, starTemplate, footerTemplate;


public ScoreColumn(ListScene scene, int x, int y, int easing,
		TextLayout labelTemplate, TextLayout valueTemplate, TextLayout countTemplate, TextLayout bonusTemplate,
		TextLayout starTemplate, TextLayout footerTemplate)
{
	super(scene, x, y, easing);
	
	initChildrenWithFlag(6, false);
	addFlagsAt(2, 128);
	

	this.headerTemplate = labelTemplate;
	this.valueTemplate = valueTemplate;
	this.countTemplate = countTemplate;
	this.bonusTemplate = bonusTemplate;
	this.starTemplate = starTemplate;
	this.footerTemplate = footerTemplate;
	
	// These three counters end up in fixed slots: header sprite in slot 0, value sprite in slot 2,
	// footer sprite in slot 4.
	setNode(scene.newRefAt(1935896434));
	onRecycle(scene.newRefAt(1935894633));
	accepts(scene.newRefAt(1935897697));
}



/** Creates a score column without star and footer text. */


public ScoreColumn(ListScene scene, int x, int y, int easing,
		TextLayout labelTemplate, TextLayout scoreTemplate, TextLayout modTemplate, TextLayout bonusTemplate)
{
	this(scene, x, y, easing, labelTemplate, scoreTemplate, modTemplate, bonusTemplate, null, null);
}



protected final ListScene getContext()
{
	return (ListScene) getStage();
}

public void setNode(ElementCounter counter)
{
	this.headerSprite = counter;
}

public void onRecycle(ElementCounter counter)
{
	this.valueSprite = counter;
}

public void accepts(ElementCounter counter)
{
	this.footerSprite = counter;
}

public void setScale(float scale)
{
	this.scale = scale;
}


@Override
protected TextNode getTitle()
{
	// The counter only rewrites text while this returns a node, so nothing is drawn until the
	// header exists in slot 1.
	return (TextNode) getChild(1);
}



/*===========================================================
  HIERARCHY AND LAYOUT
 ===========================================================*/

@Override
protected void onModelAttached(GameSession model)
{
	super.onModelAttached(model);
	
	ListScene context = getContext();
		
	// Bit 8 is added to the current flags, 2 by default, giving anchor 10 for every label.
	int anchor = flags | 8;
	
	if (headerTemplate!=null)
	{
		context.createTextNode();
		TextNode header = context.createTextNode();
		header.ensureCapacity(20);
		header.setFormat(ElementCounter.EMPTY, headerTemplate, anchor);
		setChild(1, header);
		// Seeds the target from the session's first step, which setModel's following unanimated
		// advance shows at once.
		setTarget(model.getStep(0));
	}

	if (valueTemplate!=null) createLabel(0, headerSprite, valueTemplate, anchor);

	StepValue trigger = (StepValue) model.getTitle();
	
	boolean isSet = false;
	
	if (countTemplate!=null)
	{
	
		TextNode countNode = context.createTextNode();
	
		int v = trigger.getValue();
		
		// Integer.MIN_VALUE marks an unset trigger value: slot 3 then stays empty and isSet stays
		// false, which also suppresses the bonus label.
		if (v != Integer.MIN_VALUE)
		{	
			countNode.setFormat(new LiteralElement(Integer.toString(v)), countTemplate, anchor);	
			setChild(3, countNode);
			isSet = true;
		}
	}

	
	if (bonusTemplate!=null && isSet)
		createLabel(2, valueSprite, bonusTemplate, anchor);
	
	if (starTemplate!=null)
	{
		ElementCounter threshold = trigger.createCounter(context.getStringTable(), 0);		
		createLabel(5, threshold, starTemplate, anchor);
	}


	if (footerTemplate!=null) createLabel(4, footerSprite, footerTemplate, anchor);


}



protected TextNode createLabel(int index, ElementCounter counter, TextLayout layout, int flags)
{

	TextNode label = null;
	
	if (layout!=null)
	{
		label = getContext().createTextNode();
		label.setFormat(counter, layout, flags);
		setChild(index, label);
	}
	
	return label;
}



@Override
protected void onAction(BoundingBox bounds)
{
	// Children are placed at increasing y from 0 in slot order 4, 5, 0, 1, 2, 3; an empty slot
	// takes no space, and only slots 4, 0 and 2 scale their height. Example: footer height 10 at
	// scale 2 puts the stars at y = 20.
	SceneNode  z = getChild(0), score = getChild(1), sp = getChild(2),
					count = getChild(3), footer = getChild(4), stars = getChild(5);
					

	float y = 0;
	
	if (footer!=null)
	{
		footer.getValidTransform().setPosition(0,y,0);
		y += footer.getBounds().getHeight() * scale;
	}

	if (stars!=null)
	{
		stars.getValidTransform().setPosition(0,y,0); 
		y += stars.getBounds().getHeight();
	}



	if (z!=null)
	{
		z.getValidTransform().setPosition(0,y,0); 
		y += z.getBounds().getHeight() * scale;
	}
	
	
	if (score!=null)
	{
		score.getValidTransform().setPosition(0,y,0); 
		y += score.getBounds().getHeight();
	}
	
	if (sp!=null)
	{
		sp.getValidTransform().setPosition(0,y,0); 
		y += sp.getBounds().getHeight() * scale;
	}
	
	if (count!=null)
	{
		// The count is placed last, so its height is never added.
		count.getValidTransform().setPosition(0,y,0); 
	}

}


}
