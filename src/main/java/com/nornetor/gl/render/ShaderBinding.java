/*
 * A uniform binding keyed by location: onBind runs on each attach, and apply runs on
 * applyBindings.
 */
package com.nornetor.gl.render;

public abstract class ShaderBinding {
    public final int slot;

    public ShaderBinding(int handle) {
        this.slot = handle;
    }

    public void onBind() {
    }

    public abstract void apply();
}
