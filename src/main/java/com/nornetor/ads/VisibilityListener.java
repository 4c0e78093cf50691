/*
 * Receives the isTop value that AdvertManager.onSlotChanged sends to each registered listener.
 */
package com.nornetor.ads;

public interface VisibilityListener
{
	void onVisibilityChanged(boolean isShown);
}
