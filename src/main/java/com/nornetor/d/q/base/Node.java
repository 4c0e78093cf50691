package com.nornetor.d.q.base;

/**
 *  Base type for nodes of the scene graph.
 */
public abstract class Node
{
}
