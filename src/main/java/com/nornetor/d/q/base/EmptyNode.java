/*
 * Provides one shared Node with no content, created when the class loads and returned by
 * getInstance.
 */
package com.nornetor.d.q.base;

public class EmptyNode extends Node
{
    private static EmptyNode instance = new EmptyNode();

    public static EmptyNode getInstance()
    {
        return instance;
    }
}
