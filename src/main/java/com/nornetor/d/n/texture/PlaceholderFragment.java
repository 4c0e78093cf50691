/*
 * Module that only keeps a bitmap reference. It ignores attach, detach, dispatch and refresh, and
 * answers every query with null regardless of the query code.
 */
package com.nornetor.d.n.texture;

import com.nornetor.d.gfx.Module;
import com.nornetor.d.gfx.SceneComponent;

/**
 * A fragment whose callbacks do nothing; it only holds a bitmap.
 */
public class PlaceholderFragment extends Module {
    private final Bitmap2 texture;

    public PlaceholderFragment(SceneComponent parent, Bitmap2 texture) {
        super(parent);
        this.texture = texture;
    }

    @Override
    protected void onAttach() {
    }

    @Override
    protected void onDetach() {
    }

    @Override
    public void dispatch(int message, Object args) {
    }

    @Override
    public Object query(int q) {
        return null;
    }

    @Override
    public void refresh() {
    }
}
