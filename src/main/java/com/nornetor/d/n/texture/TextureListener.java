/*
 * Callback told which bitmap changed when a texture changes.
 */
package com.nornetor.d.n.texture;

public interface TextureListener {

    void onTextureChanged(Bitmap2 texture);
}
