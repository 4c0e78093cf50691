/*
 * Marker type that adds nothing beyond Identified.
 */
package com.nornetor.d.traverse;

import com.nornetor.engine.naming.Identified;

public interface BindableComponent extends Identified {}
