/*
 * Adds nothing to Axis; Vector2, Vector3 and Vector4 extend it.
 */
package com.nornetor.d.q.vecmath;

abstract public class Tuple extends Axis {

}
