/*
 * Marker for bindable items used as binding targets.
 */
package com.nornetor.d.traverse;

public interface BindingTarget extends Bindable { }
