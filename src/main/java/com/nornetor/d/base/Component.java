/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.nornetor.d.base;

public abstract class Component {
}
