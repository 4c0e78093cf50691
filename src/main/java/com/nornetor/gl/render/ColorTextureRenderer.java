/*
 * Adds buffer-object allocation and release under id 1 of the read and write resource hooks, and
 * passes every other id to TextureRenderer.
 */
package com.nornetor.gl.render;

import com.nornetor.engine.core.GameEngine;

public abstract class ColorTextureRenderer extends TextureRenderer {
    private final float[] matrix = new float[16];
    private final short[] INDEX_ORDER = {0, 1, 2, 0, 2, 3};
    private final float[] CLEAR_COLOR = {0.2F, 0.70980394F, 0.8980392F, 1.0F};

    public ColorTextureRenderer(GameEngine ge, int[] vbLayout, int[] texArrayLayout) {
        super(ge, ge.getImageSurface().getLoader(), new ExtendedRenderer(ge), vbLayout, texArrayLayout);
    }

    @Override
    public void read(int id, int[] buffer, int offset, int length) {
        switch (id) {
            // Id 1 fills buffer from offset with length new buffer names; every other id goes to
            // TextureRenderer, which handles textures.
            case 1 -> this.gl.genBuffers(length, buffer, offset);
            default -> super.read(id, buffer, offset, length);
        }
    }

    @Override
    public void write(int id, int[] buffer, int offset, int length) {
        switch (id) {
            // Mirrors read: id 1 deletes those buffer names.
            case 1 -> this.gl.deleteBuffers(length, buffer, offset);
            default -> super.write(id, buffer, offset, length);
        }
    }
}
