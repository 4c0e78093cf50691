/*
 * Callback that draws a bitmap region, given source coordinates and a frame, into a destination
 * rectangle.
 */
package com.nornetor.d.n.texture;

public interface ImageDrawer {

    void draw(Bitmap2 texture, float u, float v,
              float uWidth, float vWidth, int frame,
              float x, float y, float w, float h,
              float sizeX, float sizeY, byte[] renderData);
}
