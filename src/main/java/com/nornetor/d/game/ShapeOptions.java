package com.nornetor.d.game;

/**
 * Shape options
 */
public class ShapeOptions {
}
