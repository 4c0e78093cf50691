/*
 * Abstract drawing surface that keeps a clip rectangle, a current color and a stack of bound
 * modules whose top is the current module. setBounds records the root rectangle and resets the
 * clip fields. setClip, setClipShape and applyState then read or replace those fields. The
 * coordinate mapping works through the clip rectangle, and pixels become units by dividing by its
 * size. Subclasses supply the draw state and the primitive fill, frame and region drawing calls.
 */
package com.nornetor.d.gfx;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.node.Node;
import com.nornetor.d.q.stack.MatrixStack;

public abstract class Gfx extends Node implements CoordinateMapper {
    protected float clipX;
    protected float clipY;
    protected float clipWidth;
    protected float clipHeight;
    protected int color;
    /**
     * Modules pushed by bindModule; the last element is the current module.
     */
    private ObjectArray stateStack = new ObjectArray(2, 2);
    private final Rect2D rootClip = new Rect2D();
    private Rect2D clipRect = new Rect2D();

    protected final SceneComponent root;
    protected MatrixStack drawState;
    /**
     * Starts as rootClip, so the coordinate conversions follow the root bounds unless a subclass
     * reassigns it.
     */
    protected Rect2D clip;

    public Gfx(SceneComponent root, int componentType) {
        // With no root component the node gets a null parent.
        super(root == null ? null : root.getParent(), 101, componentType);
        this.root = root;
        this.drawState = createDrawState();
        this.clip = rootClip;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Pops only the top module, and only when one is bound.
        if (currentModule() != null) detachModule();
    }

    /**
     * The second argument is not used; only the module is pushed.
     */
    public void bindModule(Module item, Object arg) { updateStack(item); }
    public void detachModule() { updateStack(null); }

    /**
     * A null target pops the top entry and any other target is pushed, so every bindModule needs a
     * matching detachModule to keep the stack balanced.
     */
    private void updateStack(Module target) {
        if (target == null) {
            stateStack.take(stateStack.getSize() - 1);
        } else {
            stateStack.add(target);
        }
    }

    public final Module currentModule() {
        return stateStack.getSize() == 0 ? null : (Module)stateStack.lastElement();
    }

    /**
     * Skips the update when the rectangle is unchanged, so a repeated call with the same bounds
     * does not overwrite a clip set since then.
     */
    public final void setBounds(int minX, int minY, int maxX, int maxY) {
        if (!rootClip.equalsRect(minX, minY, maxX, maxY))
            applyBounds(minX, minY, maxX, maxY);
    }

    protected void applyBounds(int x0, int y0, int x1, int y1) {
        rootClip.set(x0, y0, x1, y1);
        // The corners go into setClipBounds, which stores its last two values as width and height.
        // With a zero origin, as Sprite passes, the corners equal the size: for example, 0,0,64,32
        // gives width 64 and height 32.
        setClipBounds(x0, y0, x1, y1);
    }

    public final Rect2D getRootClip() { return rootClip; }
    public final int getRootWidth() { return rootClip.width; }
    public final int getRootHeight() { return rootClip.height; }

    /**
     * The third and fourth values are kept as width and height; setClip and setClipShape pass
     * sizes here.
     */
    public void setClipBounds(float minX, float minY, float maxX, float maxY) {
        this.clipX = minX;
        this.clipY = minY;
        this.clipWidth = maxX;
        this.clipHeight = maxY;
    }

    public final void setClip(Rect2D rect) {
        setClipBounds(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Volumes that are neither a BoundingBox nor a Rect2D leave the clip unchanged.
     */
    public void setClipShape(BoundingVolume volume) {
        if (volume instanceof BoundingBox) {
            BoundingBox box = (BoundingBox)volume;
            // Corners become a size, for example min 10 and max 50 give width 40.
            setClipBounds(box.minX, box.minY, box.maxX - box.minX, box.maxY - box.minY);
        } else if (volume instanceof Rect2D) {
            Rect2D rect2d = (Rect2D)volume;
            setClip(rect2d);
        }
    }

    /**
     * Only bit 1 of flags is tested; any other bits are ignored.
     */
    public void applyState(int colorOrId, int flags) {
        // bit 1: set the color and draw the clip frame with it
        if ((flags & 1) != 0) {
            setColor(colorOrId);
            drawFrame(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public void applyColor(int color) { applyState(color, 1); }
    public void setColor(int color) { this.color = color; }

    public final void setColorWithAlpha(int color, int alpha) {
        // At alpha 255 the color passes through unchanged; otherwise all four channels are scaled,
        // for example alpha 128 roughly halves each one.
        if (alpha != 255) color = PixelUtil.scaleColorInt(color, alpha);
        setColor(color);
    }

    public final int getColor() { return this.color; }

    public void drawRegion(Bitmap2 image, float sx0, float sy0, float sx1, float sy1,
                           int transform, float dx0, float dy0, float dx1, float dy1, float ox, float oy) {
        // The base class has no scaling support; subclasses that scale must override this.
        throw new IllegalArgumentException("Gfx.drawRegion(): Gfx subclass does not support image scaling!");
    }

    @Override
    public final float toPixelX(float ux) { return LayoutUtil.normalizeX(clip, ux); }
    @Override
    public final float toPixelY(float uy) { return LayoutUtil.normalizeY(clip, uy); }
    @Override
    public final float toUnitX(float px) { return px / clip.width; }
    @Override
    public final float toUnitY(float py) { return py / clip.height; }

    protected abstract MatrixStack createDrawState();
    public abstract void fillRect(float x, float y, float width, float height);
    public abstract void drawRegion(Bitmap2 image, float sx0, float sy0, float sx1, float sy1, int transform,
                                    float dx0, float dy0, float dx1, float dy1);
    public abstract void drawRect(float x, float y, float width, float height);
    public abstract void drawFrame(float x, float y, float width, float height);
}
