/*
 * Draws numbers as particles, one particle per digit, from several bitmap fonts. buildEffects
 * makes one model per font and digit, laid out font by font, and drawString picks a model by font
 * position and digit, centres the string on the given point and gives every digit the same
 * vertical speed. updateSystem then moves each digit, fades it linearly and removes it once its
 * age reaches lifeLimit.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.text.font.BitmapFont;
import com.nornetor.text.font.TextLayout;
import com.nornetor.text.font.TextQuad;
import com.nornetor.particle.WeightedModel;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.vecmath.Vector3;

public class TextEffect extends BaseEffect {
    private float offsetX;
    
    private float offsetY;
    
    /**
     * Fonts in order; a font's position here picks both its block of models and its speed.
     */
    private final TextLayout []glyphs;

    private int charCount;
    
    private int lifeLimit;
    
    /**
     * Shared by all instances and cleared on each drawNumber call.
     */
    private static final StringBuffer SCRATCH = new StringBuffer(10);

    public TextEffect(GameEntityFactory data, int maxMembers, int maxImages,
            TextLayout []glyphs, char []digits, int lifeLimit) {
        super(data, maxMembers, maxImages, 31,
                buildEffects(glyphs, digits),  
                ((BitmapFont) glyphs[0].getFont()).getImage(), -1, -1);
        this.glyphs = glyphs;
        charCount = digits.length;
        this.lifeLimit = lifeLimit;
        float size = getTitle().getUnitSize();
        setOffset(3f * size, size * 9f);
    }

    protected static WeightedModel[] buildEffects(TextLayout []glyphs,
            char []digits) {
        int count = digits.length;
        int font = glyphs.length;
        WeightedModel []effects = new WeightedModel[font * count];
        for (int i = 0; i < font; i++) {
            WeightedModel []added = buildGlyphEffects(glyphs[i], digits);
            // Font i fills slots i*count to i*count+count-1; with 10 digits, font 1 and digit
            // index 3 land in slot 13.
            System.arraycopy(added, 0, effects, i * count, count);
        }
        return effects;
    }

    protected static WeightedModel[] buildGlyphEffects(TextLayout glyphs,
            char []digits) {
        BitmapFont font = (BitmapFont) glyphs.getFont();
        Bitmap2 image = font.getImage();
        int width2 = image.getWidth();
        int height2 = image.getHeight();
        int size = digits.length;
        WeightedModel[] renderables = new WeightedModel[size];
        for (int i = 0; i < size; i++) {
            char ch = digits[i];
            TextQuad info = font.getCharInfo(ch);
            Grid grid = new Grid(info.x, info.y, info.width, info.height,
                    info.width, info.height, 1, 1, 36);
            // The model radius is half the character's measured width.
            renderables[i] = new WeightedModel(glyphs.measureChar(ch) / 2f ,
                    0, new ImageFragment(grid, width2, height2));
        }
        return renderables;
    }
    
    public void setLifeLimit(int lifeLimit) {
        this.lifeLimit = lifeLimit;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final float getOffsetX() {
        return offsetX;
    }
    
    public final float getOffsetY() {
        return offsetY;
    }

    public void drawString(Vector3 p, TextLayout font,
            float scale, StringBuffer number) {
        int digits = number.length();
        // The whole string is skipped when its digits would not all fit, so numbers are never
        // drawn partly.
        if (getCount() + digits <= getCapacity()) {
            int level = ArrayUtils.indexOf(glyphs, font);
            float x2 = p.x - font.measure(number) / 2f * scale;
            float y2 = p.y;
            // The speed is interpolated between offsetX and offsetY by font position: with three
            // fonts, the middle one gets the midpoint.
            float dy = MathUtil.lerp(offsetX, offsetY, (float)
                    level / (glyphs.length - 1));
            for (int i = 0; i < digits; i++) {
                char ch = number.charAt(i);
                // Assumes digits holds '0' upward in order, so digit k sits at index k within the
                // font's block.
                int index = level * charCount + (ch - '0');
                float width = font.measureChar(ch);
                float x3 = x2 + width / 2f * scale;
                spawnParticle(x3, y2, p.z, 0f, dy, 0f, width / 2f * scale, -1,
                        index, 0, 0);
                // Each glyph advances x by its full width times scale: with width 10 and scale 2
                // the centre sits 10 past the pen and the pen moves 20.
                x2 = x3 + width / 2f * scale;
            }
        }
    }
    
    public void drawNumber(Vector3 p, TextLayout font,
            float scale, int number) {
        SCRATCH.setLength(0);
        SCRATCH.append(number);
        drawString(p, font, scale, SCRATCH);
    }

    @Override
    protected void updateSystem(float elapsed) {
        int found = count;
        int offset = colorAttribute;
        int initial = initialColor[TextEffect.colorAttribute] & 0xFF;
        int active = 0;
        int j = 0;
        int offset0 = 0;
        // walks the slots until every live particle has been visited
        while (active < found) {
            int time = lifetimes[j];
            // Integer.MIN_VALUE marks an empty slot; removed particles still count toward active,
            // so the loop ends after the number live at entry.
            if (time != Integer.MIN_VALUE) {
                active++;
                if (time >= lifeLimit) {
                    removeParticle(j);
                } else {
                    positions[offset0] += velocities[offset0] * elapsed;
                    positions[offset0 + 1] += velocities[offset0 + 1] * elapsed;
                    positions[offset0 + 2] += velocities[offset0 + 2] * elapsed;
                    // Fades linearly from the initial value to zero at lifeLimit.
                    colors[offset] = (byte) (initial -
                            (time * initial) / lifeLimit);
                }
            }
            j++;
            offset0 += 3;
            offset += vertexStride;
        }
    }
}
