/*
 * Stores a progress value and a last value for others to read, plus a head and tail FovAngles pair
 * where the tail is built from the head.
 */
package com.nornetor.scene.mesh;

import com.nornetor.input.event.InputManager;

public class Smoother
{
final private InputManager owner;
private FovAngles head;
private FovAngles tail;
private float value;
private float lastValue;

public
Smoother( InputManager owner )
{
	this.head = new FovAngles();
	this.tail = new FovAngles( head );
	this.owner = owner;
}

public void
setValue( float value )
{
	this.value = value;
}

public final float
getValue()
{
	return( value );
}

public final boolean
isActive()
{
	// Zero and negative values count as inactive.
	return( value > 0F );
}

public void
setLastValue( float value )
{
	this.lastValue = value;
}

public final FovAngles
getHead()
{
	return( head );
}

public final FovAngles
getTail()
{
	return( tail );
}

} /* end: Smoother class definition */
