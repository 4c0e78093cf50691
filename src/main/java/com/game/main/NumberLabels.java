/*
 * Holds the five color names of the number fonts and builds a font for the digits from one bitmap
 * whose width is split evenly into one column per color.
 */
package com.game.main;

import com.nornetor.charset.CharRange;
import com.nornetor.text.font.BitmapFont;
import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.TextQuad;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.l.d.actor.SpriteSuffix;

public abstract class NumberLabels extends SpriteSuffix {
    /**
     * getColorName indexes this array directly, so valid indices run from 0 to colorCount - 1 (0
     * to 4); any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] colorNames = {"NumbersBlue", "NumbersGreen", "NumbersOrange", "NumbersPurple", "NumbersGold"};
    public static final int colorCount = colorNames.length;
    
    public static String getColorName(int inIndex) {
        return colorNames[inIndex];
    }
    //
    // creates a font for the digits 0 to 9 from a bitmap
    //
    public static final BitmapFont createLabel(FontManager inFontManager, String inName, Bitmap2 inBmp,
       int inColorCount, float tx, float ty, float[][] offsets, float scaleX, float spacing) {
        // This is the column width per color. A 500-pixel bitmap with 5 colors gives 100, and with
        // scaleX 6 the code then passes (6 - 4) * 100 = 200 to newBitmapFont.
        float width = (float) inBmp.getWidth() / inColorCount;
        CharRange xCharRange = new CharRange('0','9');
        return(inFontManager.newBitmapFont(inName, 0, inBmp, (scaleX - 4.0F) * width, xCharRange, TextQuad.buildRowQuads
           (xCharRange, 0, tx, ty, offsets, new float[]{0.0F, scaleX}, 2.0f, 2.0f, width, spacing)));
       }
}
