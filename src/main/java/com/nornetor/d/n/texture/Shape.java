/*
 * Empty abstract base type that PolyMesh extends.
 */
package com.nornetor.d.n.texture;

public abstract class Shape {}
