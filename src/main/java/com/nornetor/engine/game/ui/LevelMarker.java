package com.nornetor.engine.game.ui;

import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.StatsCollector;
import com.nornetor.d.al.animation.Binding;

/**
 * A binding to an element group that also carries level stats.
 */
  
public class LevelMarker  extends Binding
{

public final StatsCollector levelState;


public LevelMarker(ElementGroup host, StatsCollector levelState)
{
	// Sets the inherited value field directly, without the parent's copy constructor.
	this.value = host;
	this.levelState = levelState;
}




public LevelMarker(LevelMarker template)
{
	super(template);
	// The copy shares the same StatsCollector object, not a duplicate.
	levelState = template.levelState;
}



@Override
public Object copy()
{
	return new LevelMarker(this);
}




public ElementGroup getHost()
{
	// host must be an ElementGroup, or the cast fails.
	return (ElementGroup) value;
}


}
