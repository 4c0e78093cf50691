/*
 * Hosts the activity's content views for a focus-driven interface. setFocus records the focus and
 * then runs applyState on the UI thread, which asks the focus target's module for ViewHolders:
 * index 0 supplies the primary view, and index 1 supplies a background view plus a floating view.
 * With no container, the primary view becomes the activity content directly. With a container,
 * both views are swapped into slots 0 and 1 of a FrameLayout, which becomes the content instead.
 * onActiveChanged holds a screen-bright wake lock while the host is active.
 */
package com.nornetor.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.gfx.Focusable;
import com.nornetor.d.gfx.FocusableWidget;
import com.nornetor.d.gfx.Module;

/**
 * Implementation of focusable that eases updating the ui.
 * It has two modes a. controlled using set content, and b. using view layers
 */
public class ActivityViewHost extends FocusableWidget
{
	private Activity activity;
	private final Display display;
	/**
	 * Views added through addView, kept so a view is never added twice.
	 */
	private ObjectArray viewOrder = new ObjectArray(4, 8);
	private ViewGroup container;
	/**
	 * Last view passed to setContentView, so repeated focus on the same view does not reset the
	 * content.
	 */
	private View currentView;
	/**
	 * Non-null only between activation and deactivation.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Views currently in container slot 1 and slot 0; they are only updated in layered mode.
	 */
	private View backgroundView;
	private View overlayView;

	public ActivityViewHost(Activity activity, boolean layered, boolean useDefaultContainer)
	{
		this.activity = activity;
		WindowManager wm = activity.getWindowManager();
		display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The range is the display density in dots per inch for x and y, read from the default
		// display.
		setRange(metrics.xdpi, metrics.ydpi);
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				createContainer();
			}
		});
		// Only here is container assigned, so its nullness fixes the mode that applyState uses for
		// the life of the host.
		if (useDefaultContainer)
			{
			container = createContainer();
			}
	}

	private ViewGroup createContainer()
	{
		FrameLayout layout = new FrameLayout(activity.getApplicationContext());
		return layout;
	}

	private void applyState(Focusable focus)
	{
		Activity ac = activity;
		// A one-element array lets resolveView hand back the holder's secondary view as a second
		// result.
		View[] floating = new View[1];
		View primary = null;
		View overlay = null;
		View background = null;
		if (focus != null)
			{
			Module target = focus.getFocusTarget();
			primary = resolveView(target, 0, null);
			background = resolveView(target, 1, floating);
			}

		boolean layer = container != null;
		if (!layer)
			{
			// In this mode overlayView stays null, so a null primary (no focus) leaves the current
			// content in place rather than clearing it.
			boolean change = (primary != overlayView) && (currentView != primary);
			if (change)
				{
				setContent(ac, primary);
				}
			}
		else
			{
			// Slot 0 holds the primary view, and slot 1 holds the background with the floating
			// view nested inside it.
			overlayView = swapView(overlayView, primary, null, 0);
			backgroundView = swapView(backgroundView, background, floating[0], 1);

			// The container is installed as content once; later calls only swap its children.
			if (currentView != container)
				{
				setContent(ac, container);
				}
			}

		// Focus and visibility are applied after the views are attached, so they act on the views
		// now on screen.
		if (primary != null)
			{
			primary.requestFocus();
			primary.setVisibility(View.VISIBLE);
			}
		if (background != null)
			{
			background.setVisibility(View.VISIBLE);
			}
	}

	@Override
	public void setFocus(final Focusable focusable)
	{
		// The base focus state changes on the caller's thread, while view changes are posted
		// because Android views must be touched on the UI thread.
		super.setFocus(focusable);
		activity.runOnUiThread(
			new Runnable()
				{
				@Override
				public void run()
					{
					applyState(focusable);
					}
				});
	}

	private void setContent(Activity ac, View view)
	{
		ac.setContentView(view);
		currentView = view;
	}

	private View resolveView(Module module, int index, View[] secondary)
	{
		// A non-null query result must be a ViewHolder, or the cast throws ClassCastException.
		Object obj = module.query(index);
		View v = null;
		if (obj != null)
			{
			ViewHolder holder = (ViewHolder) obj;
			v = holder.getPrimaryView();

			if (secondary != null)
				{
				secondary[0] = holder.getSecondaryView();
				}
			}
		return v;
	}

	/**
	 * A null view removes current. Otherwise view replaces current at position, and floating is
	 * nested in it when view is a ViewGroup. Container errors are swallowed.
	 */
	private View swapView(View current, View view, View floating, int position)
	{
		// An unchanged view skips container work; the returned view becomes the tracked one even
		// if the container threw.
		if (current != view)
			{
			try {
				if (view == null)
					{
					container.removeView(current);
					}
				else
					{
					if (current != null)
						{
						container.removeView(current);
						}
					container.addView(view, position);
					if (view instanceof ViewGroup && (floating != null))
						{
						ViewGroup g = (ViewGroup) view;
						g.addView(floating);
						}
					}
			} catch (Exception e)
				{

				}
			}
		return view;
	}

	public final boolean contains(View view)
	{
		return viewOrder.contains(view);
	}

	public void addView(View view)
	{
		int where = viewOrder.indexOf(view);
		if (where == -1)
			{
			where = viewOrder.getSize() + 1;
			viewOrder.add(view);
			container.addView(view, where);
			}
	}

	public void removeView(View view)
	{
		viewOrder.remove(view);
		container.removeView(view);
	}

	@Override
	public void onActiveChanged(boolean activated)
	{
		// A lock is created only when none is held, so repeated activation never stacks locks;
		// deactivation releases it and clears the field so the next activation makes a fresh one.
		if (activated)
			{
			if (wakeLock == null)
				{
				PowerManager power =
					(PowerManager) activity.getSystemService(Context.POWER_SERVICE);

				wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "JMES");
				wakeLock.acquire();
				}
			}
		else
			{
			if (wakeLock != null)
				{
				wakeLock.release();
				wakeLock = null;
				}
			}
	}
}
