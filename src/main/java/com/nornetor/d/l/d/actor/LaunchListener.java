/*
 * Callbacks that Launcher raises while it builds, selects, loads, unloads and launches ammo, both
 * on ammo that implements this interface and on listener arrays passed to the notify methods.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.actor.TargetActor;
import com.nornetor.d.q.vecmath.Vector3;

public interface LaunchListener {
	public void onBuilt(Launcher launcher);
	public void onAmmoSelected(Launcher launcher, TargetActor actor);
	public void onLaunched(Launcher launcher, TargetActor actor, Vector3 dir, float magnitude);
	public void onLoaded(Launcher launcher, TargetActor actor, boolean automatic);
	public void onUnloaded(Launcher launcher, TargetActor actor, boolean automatic);
}
