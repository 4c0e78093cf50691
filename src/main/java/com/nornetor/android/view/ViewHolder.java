/*
 * Pairs a primary view with a secondary view that ActivityViewHost nests into the background;
 * dispose drops only the primary reference.
 */
package com.nornetor.android.view;

import android.view.View;

import com.nornetor.d.listeners.Disposable;

/**
 * Object that holds a primary and a secondary view.
 */
public class ViewHolder implements Disposable
{
	private View primaryView;
	private View secondaryView;

	public ViewHolder(View primary)
	{
		this.primaryView = primary;
	}

	@Override
	public void dispose()
	{
		primaryView = null;
	}

	public final View getPrimaryView()
	{
		return primaryView;
	}

	public final View getSecondaryView()
	{
		return secondaryView;
	}
}
