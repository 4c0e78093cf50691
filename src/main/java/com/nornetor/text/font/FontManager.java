/*
 * Pools glyphs, hands out text layouts built on them, and keeps a table of layouts by key that it
 * rebuilds when the viewport, language or font name changes. Each of those changes sets a bit in
 * flag word 2 (1 viewport, 2 language, 4 font name), then refresh passes that word to
 * rebuildEntries and clears it. A glyph request goes through findGlyph, which searches the pool
 * with findPooledGlyph and pickBestGlyph and falls back to the subclass's createGlyph. loadGlyph
 * wraps the glyph in a ProxyFont when this manager has flag 1 and the glyph has flag 8192.
 * updateScale derives the five size slots from the design size.
 */
package com.nornetor.text.font;

import com.nornetor.d.flags.FlagUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.charset.CharSet;
import com.nornetor.charset.LocaleListener;
import com.nornetor.d.node.NodeBase;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.d.listeners.DisposeUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class of the font managers. It pools glyphs and keeps the text layouts in use, rebuilding them when the language, the
 * font name or the viewport changes.
 */
public abstract class FontManager extends NodeBase implements ResourceLoader, LocaleListener {

    /**
     * Starts at 0, so the constructor's first updateScale call always fills the size slots.
     */
    private float designWidth;

    private float designHeight;

    /**
     * Five pixel sizes that grow with the index, so slot 0 is the smallest and slot 4 the largest;
     * slot 2 is the default size.
     */
    private int[] sizes = new int[5];

    /**
     * Taken from setViewport's w argument on every call, even when the design size has not
     * changed.
     */
    float scaleX;

    float scaleY;

    /**
     * Scale applied to the design size; a larger value results in larger font sizes generally
     */
    private float baseScale = 0.65f;

    /** Pooled glyphs */
    private ObjectArray glyphPool = new ObjectArray(4);

    /** Text layouts by key */
    private Hashtable fontEntries = new Hashtable(8);

    /**
     * Language that loadGlyphForLanguage and createDefaultFontEntry pass on; applyLanguage
     * replaces it.
     */
    private String language = "en";

    private String fontName = "Arial";

    private int idCounter = 0;

    /**
     * Reused by refreshGlyphs and cleared at the start of each call.
     */
    private final ObjectArray scratchPool = new ObjectArray(8, 16);

    private Hashtable extras;

    /**
     * Fixed at construction; BitmapFont.layoutGlyphs uses it as the width limit when it is asked
     * to start from width zero.
     */
    private final int maxImageSize;

    /**
     * Returned by getLabels only for the supported type 12.
     */
    private final String[] labels;

    private float angle;

    public FontManager(GameEngine ge, int options, String[] labels) {
        super(ge);
        this.labels = labels;
        maxImageSize = computeMaxImageSize(ge);
        angle = 180;
        addFlags(options);
        // With the 800x480 design size, m = 0.65 * (1 + 1) = 1.3, so the slots become {10, 29, 47,
        // 65, 83}.
        updateScale(800f, 480f, 1f, 1f);
    }

    @Override
    public void dispose() {
        // The glyphs are gathered before the layouts are disposed because afterwards the table is
        // set to null; no method may touch the table after this.
        super.dispose();
        ObjectArray fontGlyphs = uniqueGlyphs(fontEntries);
        if (fontGlyphs != null) {
            DisposeUtil.disposeAll(fontGlyphs);
        }
        DisposeUtil.disposeAll(fontEntries);
        fontEntries = null;
    }

    public void setSizeAt(int index, int value) {
        sizes[index] = value;
    }

    public final int getSizeAt(int sizeIndex) {
        int index = sizeIndex;
        // A negative index maps to slot 2, the middle size; an index above 4 throws
        // ArrayIndexOutOfBoundsException.
        if (index < 0) {
            index = 2;
        }
        return sizes[index];
    }

    public void setFontName(String name, boolean update) {
        this.fontName = name;
        // Bit 4 makes refresh give measured layouts a new glyph; without it refresh only resets
        // the layouts.
        if (update) {
            addFlagsAt(2, 4);
        }
        refresh();
    }

    public final String getFontName() {
        return fontName;
    }

    /**
     * Hook for subclasses; this version ignores the language and returns the current font name.
     */
    protected String resolveFontName(String lang) {
        return fontName;
    }

    public BitmapFont newBitmapFont(String name, int options, Bitmap2 image, float advance, CharSet source, TextQuad[] qs) {
        return new BitmapFont(this, name, options, image, advance, source, qs);
    }

    public ProxyFont newProxyFont(TextLayout entry) {
        return new ProxyFont(this, getContext().getImageSurface().getLoader(), entry);
    }

    public void refresh() {
        // The change bits are cleared only after rebuilding, so each refresh sees exactly the
        // changes made since the last one.
        rebuildEntries(getFlagWord(2));
        removeFlagsAt(2, -1);
    }

    /**
     * @param width
     *            design width
     * @param height
     *            design height
     * @param angle
     *            the viewing angle
     */
    public void setViewport(float width, float height, float w, float h, float angle) {
        this.angle = angle;
        // The angle is stored first, then bit 1 marks the viewport change for refresh.
        updateScale(width, height, w, h);
        addFlagsAt(2, 1);
        refresh();
    }

    private void updateScale(float designWidth, float designHeight, float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        // The size slots are recomputed only when the design size differs, so calls that change
        // only the scale leave them as they are.
        if (this.designWidth != designWidth || this.designHeight != designHeight) {
            this.designWidth = designWidth;
            this.designHeight = designHeight;
            // For 1600x960, m = 0.65 * (2 + 2) = 2.6.
            float m = baseScale * (designWidth / 800f + designHeight / 480f);
            // Despite its name, min holds the largest size (64m) and max the smallest (8m); the
            // loop gives slot 0 8m and slot 4 64m.
            final float min = m * 64f;
            final float max = m * 8f;
            final int length = sizes.length;
            // sizes grow linearly from the smallest to the largest
            for (int i = 0; i < length; i++) {
                // Slot i gets 8m + 56m * i / 4, rounded by adding 0.5 before truncation; at m =
                // 2.6, slot 0 is 20.8 → 21 and slot 4 is 166.4 → 166.
                final float s = max + (min - max) * i / (length - 1);
                setSizeAt(i, (int) (s + 0.5f));
            }
        }
    }

    /**
     * Rebuilds the text layouts for the given change bits. With bit 4 set, layouts made for a font get a new glyph.
     */
    protected void rebuildEntries(int changes) {

        Enumeration entries = fontEntries.keys();
        // Maps each old glyph to the glyph that replaced it in the first pass, so the second pass
        // can reuse that glyph instead of loading another.
        Hashtable fontMap = new Hashtable(fontEntries.size());
        ObjectArray entryList = new ObjectArray(fontEntries.size());
        Object font;
        while (entries.hasMoreElements()) {
            font = entries.nextElement();
            TextLayout e = (TextLayout) fontEntries.get(font);
            // First pass: only layouts with flag 1 are rebuilt from the font manager; the rest
            // wait for the second pass, which needs the map to be filled.
            if (e.hasAllFlags(1)) {
                if ((changes & 4) != 0x00 && e.isMeasured()) {
                    Glyph glyph = e.getFont();
                    TextLayout newEntry = createFontEntry(glyph.getFlags(), e.getFontSize(), e.getSize(), glyph.getText(),
                            e.getFlags());
                    Glyph newGlyph = newEntry.getFont();
                    // When the layout refuses the new glyph, the fresh layout replaces it under
                    // the same key.
                    if (!e.setGlyph(newGlyph)) {
                        fontEntries.put(font, newEntry);
                        e = newEntry;
                    }
                    fontMap.put(glyph, newGlyph);
                }

                e.reset();
                entryList.add(e);
            }
        }
        Enumeration enumeration = fontEntries.keys();
        while (enumeration.hasMoreElements()) {
            font = enumeration.nextElement();
            TextLayout e = (TextLayout) fontEntries.get(font);
            // Layouts already handled in the first pass are skipped, so none is reset twice.
            if (!entryList.contains(e) && !e.hasAllFlags(1)) {
                if ((changes & 4) != 0x00 && e.isMeasured()) {
                    Glyph glyph = e.getFont();
                    Glyph newGlyph = (Glyph) fontMap.get(glyph);
                    // With no mapping, the glyph stays as it is and the layout is only reset.
                    if (newGlyph == null) {
                        newGlyph = glyph;
                    }
                    if (newGlyph != glyph && !e.setGlyph(newGlyph)) {
                        // A layout that refuses the new glyph is replaced by a default layout at
                        // its font-size index.
                        e = createDefaultEntry(newGlyph, e.getFontSize());
                        fontEntries.put(font, e);
                    }
                }

                e.reset();
                entryList.add(e);
            }
        }
    }

    /**
     * Finds a pooled glyph for the name, style and size, or creates one.
     */
    protected Glyph findGlyph(String name, int options, float size, String lang) {
        // Style bits 0x30 and 0x3c0 are split apart, and when both 16 and 32 are set they collapse
        // to 32; for options 1008 (0x3f0), fontStyle becomes 32 and style becomes 960.
        int fontStyle = options & 0x30;
        int style = options & 0x3c0;
        if (fontStyle == 48) {
            fontStyle = 32;
        }
        if (name == null) {
            name = resolveFontName(lang);
        }
        // The style bits reach pickBestGlyph through its parameters named fontName and fontStyle.
        Glyph glyph = findPooledGlyph(name, fontStyle, style, size);
        if (glyph == null) {
            glyph = createGlyph(name, fontStyle, style, size);
        }
        return glyph;
    }

    /**
     * @param defaultName
     *            the font name, or null for the one of the language
     * @param fontStyle
     * @param sizeIndex
     * @return the glyph, or a proxy font drawing it
     */
    public Glyph loadGlyph(String defaultName, int fontStyle, int sizeIndex, float size, String lang) {
        Glyph glyph = findGlyph(defaultName, fontStyle, size, lang);
        // createCharEntry receives the size index as its style argument.
        return hasFlag(1) && glyph.hasFlag(8192) ? newProxyFont(createCharEntry(glyph, sizeIndex, size)) : glyph;
    }

    public Glyph loadGlyphForLanguage(String defaultName, int fontStyle, int sizeIndex, float size) {
        return loadGlyph(defaultName, fontStyle, sizeIndex, size, language);
    }

    public Glyph loadGlyphDefault(String defaultName) {
        // The options 1008, slot 2 and that slot's size (47 at 800x480) are used.
        return loadGlyphForLanguage(defaultName, 1008, 2, getSizeAt(2));
    }

    public void addGlyph(Glyph glyph) {
        // The same glyph is never pooled twice.
        if (!glyphPool.contains(glyph)) {
            glyphPool.add(glyph);
        }
    }

    protected Glyph findPooledGlyph(String fontName, int fontStyle, int style, float size) {
        int l = glyphPool.getSize();
        Glyph[] candidates = new Glyph[l];
        int cand = 0; // count of candidates
        for (int i = 0; i < l; i++) {
            Glyph glyph = (Glyph) glyphPool.elementAt(i);
            // Only glyphs whose name equals the requested one are candidates; the name must be
            // non-null here.
            if (fontName.equals(glyph.getName())) {
                candidates[cand] = glyph;
                ++cand;
            }
        }
        return pickBestGlyph(candidates, cand, fontStyle, style, size);
    }

    /**
     * 
     * @param candidates
     *            the available candidates
     * @param count
     *            actual number of non null candidates
     * @param size
     *            the preferred size
     * @return the best candidate
     */
    protected Glyph pickBestGlyph(Glyph[] candidates, int count, int fontName, int fontStyle, float size) {
        // Picks by advance: the first candidate is taken, then replaced by one not larger than
        // size while the current one exceeds size, or by a larger one still not above size; on
        // equal advance the higher score wins. For size 20 and advances 30, 12, 18, 25 the picks
        // go 30, 12, 18, so 18 is returned. If every advance exceeds size, the first candidate
        // stays unless a tie scores higher; with count 0 the result is null.
        Glyph match = null;
        float smallestFacted = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            Glyph glyph = candidates[i];
            final float mySize = glyph.advance;

            // first pick
            boolean selected = match == null;

            // take one not larger than size if none is yet
            if (!selected) {
                selected = smallestFacted > size && mySize <= size;
            }
            if (!selected) {
                selected = mySize > smallestFacted && mySize <= size;
            }
            // on equal size the better style match wins
            if (!selected) {
                if (mySize == smallestFacted) {
                    int myScore = scoreGlyph(match, fontName, fontStyle);
                    int yourScore = scoreGlyph(glyph, fontName, fontStyle);
                    selected = yourScore > myScore;
                }
            }

            if (selected) {
                match = glyph;
                smallestFacted = mySize;
            }
        }

        return match;
    }

    private int scoreGlyph(Glyph glyph, int fontName, int fontStyle) {
        // Returns 2 if any bit of the first mask is set, 1 if only the second mask matches, and 0
        // otherwise.
        int score = 0;
        if (glyph.hasAnyFlag(fontName)) {
            score = 2;
        } else if (glyph.hasAnyFlag(fontStyle)) {
            score = 1;
        }
        return score;
    }

    private TextLayout createCharEntry(Glyph glyph, int style, float size) {
        return glyph.newEntry(style, size);
    }

    public TextLayout createEntry(Glyph glyph, int style, float size, int options) {
        TextLayout entry = createCharEntry(glyph, style, size);
        entry.addFlags(options);
        return entry;
    }

    /**
     * Get a text layout for a glyph of a specified style and size.
     * 
     * @param style
     * @param size
     * @return the TextLayout for the glyph
     */
    public final TextLayout createEntryAt(Glyph glyph, int style, float size) {
        return createEntry(glyph, style, size, 0x00);
    }

    public final TextLayout createDefaultEntry(Glyph glyph, int size) {
        // rebuildEntries passes a layout's font-size index here; the size is always 0.
        return createEntryAt(glyph, size, 0f);
    }

    public final TextLayout createFontEntry(int fontStyle, int sizeIndex, float sz, String lang, int options) {
        // Always uses the current font name, not the one resolveFontName gives for the language.
        Glyph glyph = loadGlyph(getFontName(), fontStyle, sizeIndex, sz, lang);
        TextLayout entry = createEntry(glyph, sizeIndex, sz, options);
        // The measured mark is what lets a later rebuild with bit 4 replace this layout's glyph.
        entry.markMeasured();
        return entry;
    }

    public final TextLayout createDefaultFontEntry(int fontStyle, int sizeIndex, float sz) {
        return createFontEntry(fontStyle, sizeIndex, sz, language, 0x00);
    }

    public final TextLayout cloneEntry(TextLayout entry, int sizeIndex) {
        TextLayout e = (TextLayout) entry.copy();
        e.setFontSize(sizeIndex);
        // The base size comes from the size slot; index 2 at 800x480 gives 47.
        float yesineedAmagicconstant = getSizeAt(sizeIndex);
        e.setBaseSize(yesineedAmagicconstant);
        if (entry.isMeasured()) {
            e.markMeasured();
        }
        return e;
    }

    /**
     * Add this entry to our collection of text layouts, building it first if it is not built yet.
     * 
     * @param key
     * @param entry
     */
    public void putEntry(Object key, TextLayout entry) {
        // Only layouts that are not dirty are reset before storing; a null entry passes this
        // check, but Hashtable rejects null values with a NullPointerException.
        if (entry != null && !entry.isDirty()) {
            entry.reset();
        }
        fontEntries.put(key, entry);
    }

    public final TextLayout getEntry(Integer id) {
        // Keys are Integers, such as those produced by nextId.
        return (TextLayout) fontEntries.get(id);
    }

    @Override
    public final void onValue(String lang) {
        applyLanguage(lang);
    }

    /**
     * The language changed
     */
    public void applyLanguage(String language) {
        this.language = language;
        // Bit 2 marks the language change for refresh.
        this.addFlagsAt(2, 2);
        refresh();
    }

    public final String getLanguage() {
        return language;
    }

    /**
     * Get all glyphs that match the criteria, including pooled glyphs and those of the text layouts
     * 
     * @param out
     *            the return value
     * @param name
     *            font name (null = all)
     */
    protected void collectGlyphs(ObjectArray out, int style, int options, String name) {
        int l = glyphPool.getSize();
        for (int i = 0; i < l; i++) {
            Glyph glyph = (Glyph) glyphPool.elementAt(i);
            // Pooled glyphs come first, then the glyphs of the layouts; the contains checks keep
            // each glyph once even when it is both pooled and in use.
            if (!out.contains(glyph) && FlagUtils.matchFlags(glyph.getFlags(), style, options)
                    && (name == null || name.equals(glyph.getName()))) {
                out.add(glyph);
            }
        }
        for (Enumeration mapped = fontEntries.elements(); mapped.hasMoreElements();) {
            TextLayout entry = (TextLayout) mapped.nextElement();
            Glyph glyph = entry.getFont();
            if (glyph != null && !out.contains(glyph) && FlagUtils.matchFlags(glyph.getFlags(), style, options)
                    && (name == null || name.equals(glyph.getName()))) {
                out.add(glyph);
            }
        }
    }

    private void reset() {
    }

    public void refreshGlyphs() {
        reset();

        scratchPool.clear();
        // collect the glyphs and flush their pending text
        collectGlyphs(scratchPool, 2048, 1, null);
        int l = scratchPool.getSize();
        for (int i = 0; i < l; i++) {
            Glyph glyph = (Glyph) scratchPool.elementAt(i);
            glyph.flushText();
        }

    }

    public final int nextId() {
        // Post-increment, so the first id is 0.
        return idCounter++;
    }

    private static ObjectArray uniqueGlyphs(Hashtable fontEntries) {
        final int count = fontEntries.size();
        // Returns null for an empty table, which is why dispose checks the result.
        if (count == 0) {
            return null;
        }
        ObjectArray glyphs = new ObjectArray(count);
        for (Enumeration mapped = fontEntries.elements(); mapped.hasMoreElements();) {
            TextLayout entry = (TextLayout) mapped.nextElement();
            Glyph glyph = entry.getFont();
            if (!glyphs.contains(glyph)) {
                glyphs.add(glyph);
            }
        }
        return glyphs;
    }

    @Override
    public void onValues(String[] s) {
    }

    protected abstract Glyph createGlyph(String fontName, int fontStyle, int style, float size);

    @Override
    public boolean supportsType(int type) {
        return type == 12;
    }

    @Override
    protected Object createObject(int type, int id, Object obj) {
        return null;
    }

    protected Object getProperty(String name) {
        return extras == null ? null : extras.get(name);
    }

    @Override
    protected int defaultWordCount() {
        return 3;
    }

    /**
     * Reads the largest image size from the settings; values above 1024 become 2048.
     */
    protected static int computeMaxImageSize(GameEngine ge) {
        // The configured value is used as it is up to 1024, and any larger value becomes 2048; for
        // example, 1500 gives 2048 and an unset value gives 1024.
        int m = ge.getImageSurface().getConfig().getIntOr("maxImageDimension", 1024);
        if (m > 1024) {
            m = 2048;
        }
        return m;
    }

    public final int getMaxImageSize() {
        return maxImageSize;
    }

    public final String[] getLabels(int type) {
        return supportsType(type) ? labels : null;
    }

    @Override
    public String getDefaultName(int type) {
        String[] s = getLabels(type);
        return s != null ? s[0] : null;
    }

    @Override
    public void load(CachedResource res) throws IOException {
        // Reports event 0 without reading anything from the resource.
        res.notifyEvent(0, (Object) null);
    }

    @Override
    public void save(CachedResource res, Object obj) throws IOException {
        // Reports event 2 with FALSE and writes nothing.
        res.notifyEvent(2, Boolean.FALSE);
    }
}
