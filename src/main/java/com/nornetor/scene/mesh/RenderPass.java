/*
 * Extends an image surface with a cache of RenderState items, a table of accepted formats per flag
 * slot, and default device properties. acquire searches the cache with findMatch and, if allowed,
 * creates and registers a missing item; it may then set flag 32 on that item. Each tick,
 * removeUnused drops every item whose reference count is zero and clears its flag 32.
 * releaseResources only marks a pending reset, and the next onBeforeAttach sets flag 32 on every
 * cached item again. resolveFormat tries candidate codes against formatTable rows in a fixed
 * order.
 */
package com.nornetor.scene.mesh;

import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.gfx.Module;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.d.n.texture.ImageSurface;
import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;

public abstract class RenderPass extends ImageSurface {
    /**
     * Set by releaseResources and consumed once in onBeforeAttach, so flag 32 is restored on all
     * cached items after resources were released.
     */
    private boolean pendingStateReset;
    private ObjectArray items = new ObjectArray();
    /**
     * Each newly registered item takes the next value as its kind, starting at 1000, so kinds are
     * unique and rise in registration order.
     */
    private int sortKeyCounter = 1000;
    /**
     * Fixed at pi/2 radians, 90 degrees; nothing in this class assigns it again.
     */
    private float maxPitch = (float) (Math.PI / 2);
    /**
     * Starts at 0 and is never assigned here; the parameters named flags in setContent and acquire
     * shadow it.
     */
    private int flags = 0;
    protected final ImageLoader owner;
    /**
     * Indexed by the flag argument of the format methods; each row lists accepted codes, and
     * element 0 is the default, so every row used must be non-empty.
     */
    private final int[][] formatTable;
    private Smoother bufferTracker;
    private final Projection bufferPool;

    protected RenderPass(GameEngine engine, ImageLoader owner, RenderFactory factory, int[][] formatTable) {
        super(engine, factory);
        this.owner = owner;
        this.formatTable = formatTable;
        // The tracker must exist before the Projection, which is built around it.
        bufferTracker = new Smoother(engine.getInputManager());
        bufferPool = new Projection(bufferTracker);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        pendingStateReset = true;
    }

    @Override
    public final ImageLoader getLoader() {
        return owner;
    }

    public final RenderFactory getFrameState() {
        return (RenderFactory) parent;
    }

    public final Smoother getBufferTracker() {
        return bufferTracker;
    }

    @Override
    public void setContent(Renderable content, InputManager input, int flags) {
        // Bit 2 is always added to whatever flags the caller passes.
        super.setContent(content, input, flags | 2);
    }

    @Override
    protected void onBeforeAttach() {
        super.onBeforeAttach();

        AbstractRenderer renderer = (AbstractRenderer) getRenderer();
        // Registration with the renderer's temporary matrices happens on every attach, not once.
        getContext().getInputManager().registerWith(renderer.getTempMatrices());

        if (pendingStateReset) {
            setAllFlags(true);
            pendingStateReset = false;
        }
    }

    @Override
    public void onTick() {
        super.onTick();
        // After the base tick, items with a zero reference count are dropped every tick.
        removeUnused();
    }

    protected final void register(RenderState item) {
        // Registering an item already in the list does nothing, so it keeps its first kind.
        if (items.indexOfFrom(item, 0) == -1) {
            items.add(item);
            item.setKind(sortKeyCounter++);
        }
    }

    public final RenderState acquire(Bitmap2 source, int captureMode, int mipIndex, int cubeFace, int slice, int size, boolean dither, int flags) {
        RenderState item =
                findMatch(items, source, captureMode, mipIndex, cubeFace, slice, size, dither);

        // Bit 1 of flags allows creating a missing item; without it a cache miss returns null.
        if (item == null && FlagUtils.hasAllFlags(flags, 1)) {
            item = getFrameState().createEffect(source, captureMode, mipIndex, cubeFace, slice, size, dither);
            register(item);
        }

        // Bit 2 sets flag 32 only when refresh returns false; an item whose refresh returns true
        // is returned unchanged.
        if (item != null && !item.refresh()) {
            if (FlagUtils.hasAllFlags(flags, 2)) {
                setItemFlag(item, true);
            }
        }

        return item;
    }

    /**
     * Linear scan that returns the first item whose matches call accepts all seven parameters, or
     * null.
     */
    private static RenderState findMatch(ObjectArray list, Bitmap2 source, int captureMode, int mipIndex, int cubeFace, int slice, int size, boolean dither) {
        for (int i = 0, count = list.getSize(); i < count; i++) {
            RenderState item = (RenderState) list.elementAt(i);
            if (item.matches(source, captureMode, mipIndex, cubeFace, slice, size, dither)) {
                return item;
            }
        }

        return null;
    }

    public final int getItemCount() {
        return items.getSize();
    }

    public final RenderState getItem(int index) {
        return (RenderState) items.elementAt(index);
    }

    public void releaseIfUnused(RenderState item) {
        // Only items nobody references are dropped; others stay cached.
        if (item.getRefCount() == 0) {
            removeItem(item);
        }
    }

    protected final void removeItem(RenderState item) {
        items.remove(item);
        setItemFlag(item, false);
    }

    public void removeUnused() {
        // Walks backwards so removing the current item does not shift the ones still to be
        // visited.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            RenderState item = getItem(i);
            if (item.getRefCount() == 0) {
                removeItem(item);
            }
        }
    }

    /**
     * Flag 32 is the only bit this class sets or clears on items.
     */
    protected void setItemFlag(RenderState item, boolean active) {
        if (active) {
            item.addFlags(32);
        } else {
            item.removeFlags(32);
        }
    }

    protected void setAllFlags(boolean active) {
        for (int i = 0, count = getItemCount(); i < count; i++) {
            setItemFlag(getItem(i), active);
        }
    }

    public void pinItem(RenderState item) {
        setItemFlag(item, true);
    }

    // Tries the requested format, then its mapped and fallback variants, then the table's default.
    public final int resolveFormat(int flag, int format) {
        if (supportsFormat(flag, format)) {
            return format;
        }

        // Example: for format 0 the candidates are 0, then 1 from mapFormat, then 128 from
        // getFallbackFormat unless isFlagSet holds for 0, then formatTable[flag][0].
        int mapped = mapFormat(format);
        if (supportsFormat(flag, mapped)) {
            return mapped;
        }

        int fallback = getFallbackFormat(format);
        if ((fallback != -1) && supportsFormat(flag, fallback)) {
            return fallback;
        }

        return getDefaultFormat(flag);
    }

    protected boolean supportsFormat(int flag, int format) {
        return ArrayUtils.indexOf(formatTable[flag], format) != -1;
    }

    protected final int getDefaultFormat(int flag) {
        return formatTable[flag][0];
    }

    protected final int getFallbackFormat(int format) {
        // Codes for which isFlagSet holds come back unchanged; otherwise 0 maps to 128, 1 to 129,
        // and anything else to -1, which resolveFormat skips.
        if (ArrayUtil.isFlagSet(format)) {
            return format;
        }

        if (format == 0) {
            return 128;
        } else if (format == 1) {
            return 129;
        } else {
            return -1;
        }
    }

    @Override
    protected void initFlags(PropertySet properties) {
        super.initFlags(properties);
        // A stereo type of 0 makes isStereo3D report false until the property is changed.
        properties.setInt("stereo3DType", 0);
        properties.setInt("colorFormat", 1);
        properties.setInt("vertexColorFormat", 1);
        properties.setInt("imageColorFormatPreferred", 1);
        properties.setBoolean("imageNativePreferred", true);
        properties.setBoolean("tex2DModulateX2", true);
        properties.setBoolean("tex2DAlphaPremultiplyPreferred", true);
        properties.setBoolean("tex2DVDown", true);
        properties.setBoolean("tex2DPowerOf2", true);
    }

    public final int getTextureUnitCount() {
        return getConfig().getInt("numTextureUnits");
    }

    public final int getMaxLightCount() {
        return getConfig().getInt("maxLights");
    }

    public final int getFlags() {
        return flags;
    }

    public final boolean isStereo3D() {
        return getConfig().getInt("stereo3DType") != 0;
    }

    public final boolean isStereoEnabled() {
        int type = getConfig().getInt("stereo3DType");
        // Unlike isStereo3D, which accepts any nonzero type, this defers to Module.isSpecialMode.
        return (Module.isSpecialMode(type));
    }

    public final boolean isAlphaPremultiplied() {
        return getConfig().getBoolean("tex2DAlphaPremultiplyPreferred");
    }

    public final Projection getCollector() {
        return bufferPool;
    }

    public final float getMaxPitch() {
        return maxPitch;
    }

    public Object convertValue(Object values, int format) {
        // Converts from the given format to the configured vertexColorFormat, which initFlags sets
        // to 1.
        return PixelUtil.convertPixels(values, format, getConfig().getInt("vertexColorFormat"));
    }

    protected final int mapFormat(int format) {
        // Only 0, 128 and 2 have their own targets, 1, 129 and 66; every other code, including 1,
        // becomes 4.
        if (format == 0) {
            return 1;
        } else if (format == 128) {
            return 129;
        } else if (format == 2) {
            return 66;
        } else {
            return 4;
        }
    }
}
