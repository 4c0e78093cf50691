package com.nornetor.android.view;

import android.content.pm.ActivityInfo;

import com.nornetor.d.gfx.LayoutUtil;

/**
 * Layout base class with an orientation helper.
 */
public abstract class ScreenBase extends LayoutUtil
{
	/**
	 * Normalizes a screen orientation value.
	 *
	 * @param display screen orientation to normalize
	 *
	 * @return 0 for the landscape orientations, 1 for the portrait orientations
	 *	 or -1 for any other value
	 */
	public static int normalizeRotation(int display)
	{
		// The three portrait constants give 1 and the three landscape ones give 0. Unspecified,
		// sensor, user and all other values give -1.
		switch (display)
			{
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				display = 1;
				break;

			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				display = 0;
				break;

			default:
				display = -1;
			}
		return display;
	}
}
