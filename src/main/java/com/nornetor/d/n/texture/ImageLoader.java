/*
 * Scene layer that builds image-related nodes and turns loaded bytes into bitmaps. createObject
 * maps numeric kinds to node classes and falls back to the superclass for any other kind. Loading
 * runs in two steps. First, load classifies the resource's target group, points the resource at
 * that data type with this layer as receiver, and hands it to the loader for that type. Later,
 * onLoadEvent decodes the delivered bytes through the subclass's createBitmap and forwards the
 * result. Only data type 2 is reported as supported, with png as the default name, and saving
 * writes nothing.
 */
package com.nornetor.d.n.texture;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.n.animation.TimedAnimNode;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.d.resource.ResourceUtil;

import java.io.IOException;

public abstract class ImageLoader extends SceneLayer {
    /**
     * Order matters: getDefaultName returns the first entry.
     */
    protected static final String[] supportedFormats = { "png", "jpg" };

    protected ImageLoader(GameEngine engine) {
        super(engine);
    }

    public final ImageSurface getImageSurface() {
        // Casts the inherited root, so this throws ClassCastException if the root is not an
        // ImageSurface.
        return (ImageSurface) root;
    }

    @Override
    protected Object createObject(int kind, int id, Object aux) {
        Object obj;
        switch (kind) {
            case 105:
                obj = new ClipNode(this);
                break;

            case 113:
                // Several kinds take intAt(aux, 0, 0) as their flags argument. Kinds 105, 110 and
                // 115 ignore aux.
                obj = new SpriteLayer(this, kind, id,
                        intAt(aux, 0, 0));
                break;

            case 114:
                obj = new TileSelector(this, kind, id,
                        intAt(aux, 0, 0));
                break;

            case 110:
                obj = new ValueNode(this, kind, id, 0);
                break;

            case 115:
                obj = new TimedAnimNode(this, kind, id);
                break;

            case 112:
                obj = new TextNode(this, kind, id,
                        intAt(aux, 0, 0));
                break;

            case 111:
                obj = new RoundRectNode(this, kind, id,
                        intAt(aux, 0, 0));
                break;

            case 116:
                obj = new StrokedPolyline(this, kind, id,
                        intAt(aux, 0, 0));
                break;

            default:
                obj = super.createObject(kind, id, aux);
        }
        return obj;
    }

    /**
     * Returns a new bitmap made from the source's pixels, where every pixel of the
     * given color (forced opaque) is replaced by {@code PixelUtil.scaleChannel(color, 0, alpha)}.
     *
     * @return bitmap
     */
    public Bitmap2 applyColor(Bitmap2 source, int argb, int alpha) {
        int[] pixels = source.getArgb();
        // Forcing the alpha byte to 0xff means only fully opaque pixels of that colour match.
        argb |= 0xff000000;
        ArrayUtils.replace(pixels, argb, PixelUtil.scaleChannel(argb, 0, alpha), 0, pixels.length);
        // The modified array becomes the new bitmap's pixels at the source's size, and the new
        // bitmap takes the source's name as its label.
        Bitmap2 bitmap = createBitmap(pixels, source.getWidth(), source.getHeight());
        bitmap.setLabel(source.getName());
        return bitmap;
    }

    public BitmapNode newBitmapNode(int id) {
        return new BitmapNode(this, id);
    }

    /**
     * Any unsupported type gets null rather than an empty array.
     */
    public final String[] getFormats(int type) {
        if (supportsType(type)) {
            return supportedFormats;
        } else {
            return null;
        }
    }

    @Override
    public String getDefaultName(int type) {
        String[] formats = getFormats(type);
        if (formats != null) {
            return formats[0];
        } else {
            return null;
        }
    }

    @Override
    public boolean supportsType(int dataType) {
        return dataType == 2;
    }

    @Override
    public void load(CachedResource resource) throws IOException {
        // The target group is classified into a data type, and the loader registered for that type
        // is looked up. The resource is then redirected to that type, with this layer as receiver,
        // before loading starts.
        int id = resource.getTargetGroup();
        int dataType = ResourceUtil.classifyType(id);
        ResourceLoader loader = getRenderState().getLoader(dataType);
        resource.setTargetGroup(dataType, this);
        loader.load(resource);
    }

    @Override
    public void onLoadEvent(CachedResource resource, int event, Object payload) {
        // Only event 0 is handled. A byte payload is decoded into a bitmap, a null payload is
        // forwarded as null, and all other events are dropped.
        if (event == 0) {
            if (payload != null) {
                byte[] bytes = (byte[]) payload;
                payload = decodeBytes(2, bytes, 0, bytes.length);
            }
            resource.notifyEvent(0, payload);
        }
    }

    protected final Object decodeBytes(int dataType, byte[] data, int offset, int length) {
        // The data type is ignored, so every payload becomes a bitmap.
        return createBitmap(data, offset, length);
    }

    @Override
    public void save(CachedResource resource, Object data) throws IOException {
        // Reports event 2 with FALSE without writing any data.
        resource.notifyEvent(2, Boolean.FALSE);
    }

    /**
     * Subclasses build bitmaps from ARGB ints with an explicit size, from encoded bytes, or empty
     * at a given size.
     */
    public abstract Bitmap2 createBitmap(int[] data, int width, int height);

    public abstract Bitmap2 createBitmap(byte[] data, int offset, int length);

    public abstract Bitmap2 createBitmap(int width, int height);
}
