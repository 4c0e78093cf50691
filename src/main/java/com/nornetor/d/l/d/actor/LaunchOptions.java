package com.nornetor.d.l.d.actor;

import com.nornetor.d.game.ShapeOptions;

/**
 * The ids a launchable body plays and acquires: primary when it is launched, secondary and
 * tertiary afterwards. A value of -1 means unset.
 */
public class LaunchOptions extends ShapeOptions {
	public int primary = -1;
	public int secondary = -1;
	public int tertiary = -1;
}
