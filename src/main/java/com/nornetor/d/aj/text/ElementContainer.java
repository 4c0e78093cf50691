/*
 * Contract for objects that report a size and hold one ElementCounter that callers can read and
 * replace.
 */
package com.nornetor.d.aj.text;

import com.nornetor.arrays.SizeAware;

/**
 * Can set its ElementCounter.
 */
public interface ElementContainer extends SizeAware {
	void setElement(ElementCounter anElement);
	ElementCounter getElement();
}
