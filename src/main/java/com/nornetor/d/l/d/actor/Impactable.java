/*
 * Implemented by projectiles; matches returns true when the impact was handled.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.d.q.vecmath.Vector3;

public interface Impactable {
	boolean matches(Vector3 dir);
}
