package com.nornetor.android.app;

import android.content.Intent;

/**
 * Part of the engine that takes the results of activities it started, such as a purchase flow or
 * a sign-in screen. The session hands each result to every listener until one consumes it.
 */
public interface ActivityListener
{
	/**
	 * @return true if this listener has consumed the result
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
