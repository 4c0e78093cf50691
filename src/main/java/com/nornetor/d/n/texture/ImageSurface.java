/*
 * Surface component whose parent is the ImageLoader; it caps image dimensions according to the
 * device's memory rating.
 */
package com.nornetor.d.n.texture;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.gfx.SceneComponent;
import com.nornetor.d.properties.PropertySet;

public abstract class ImageSurface extends SceneComponent {

    protected ImageSurface(GameEngine engine, ImageLoader model) {
        super(engine, model);
    }

    public ImageLoader getLoader() {
        return (ImageLoader) parent;
    }

    @Override
    protected void initFlags(PropertySet data) {
        super.initFlags(data);
        // A MEMORY_RATING of 3 or more allows 4096; anything lower gets 1024.
        if (getContext().getSettings().getInt("MEMORY_RATING") >= 3) {
            data.setInt("maxImageDimension", 4096);
        } else {
            data.setInt("maxImageDimension", 1024);
        }
    }
}
