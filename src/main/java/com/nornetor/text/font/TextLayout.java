package com.nornetor.text.font;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.gfx.PixelListener;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.Recyclable;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.text.StringUtils;

/**
 Measures, breaks and draws text with a font.
 */
public abstract class TextLayout extends FlagHolder
   implements PixelListener, Copyable, Disposable, Recyclable
{
   /**
    Characters that separate words and lines.
    */
   private static final char[] SEPARATORS = new char[]{'\n', ' ', '\t', '-'};

   /**
    Shared buffer of line start and end index pairs, grown as needed.
    */
   private static int[] lineBreaks = new int[16];

   /**
    Passes text to TextLayout#measureChars and TextLayout#drawGlyphs
    */
   protected static char[] glyphBuffer = new char[256];

   /** Measures box bounds */
   private static final BoundingBox measurer = new BoundingBox();

   private short fontSize;
   private float scale;
   private boolean dirty;
   private boolean measured;
   private float baseSize;
   private int[] charWidths;

   public TextLayout(int fontSize_, float baseSize_)
   {
      // The size starts as -1 until setFontSize runs. A scale of 1 makes lineSpan equal plain line
      // height until setScale is called.
      fontSize = -1;
      scale = 1.0f;
      setFontSize(fontSize_);
      setBaseSize(baseSize_);
   }

   protected TextLayout(TextLayout copyFrom)
   {
      // A copy starts clean even when the source is dirty.
      dirty = false;
      measured = copyFrom.measured;
      fontSize = copyFrom.fontSize;
      baseSize = copyFrom.baseSize;
      scale = copyFrom.scale;
      charWidths = (int[]) ArrayUtils.cloneArray(copyFrom.charWidths);
   }

   public final boolean setGlyph(Glyph holder)
   {
      // The scale follows the glyph only when the glyph is accepted.
      boolean changed = acceptGlyph(holder);
      if ( changed )
      {
         setScale(holder.getScale());
      }
      return changed;
   }

   void markMeasured()
   {
      measured = true;
   }

   protected boolean isMeasured()
   {
      return measured;
   }

   void setFontSize(int fontSize_)
   {
      // Stored as a short, so values outside the short range wrap. Negative values select the
      // derived sizes in resolveSize.
      fontSize = (short) fontSize_;
   }

   public final int getFontSize()
   {
      return fontSize;
   }

   void setBaseSize(float baseSize_)
   {
      baseSize = baseSize_;
   }

   public final float getSize()
   {
      return baseSize;
   }

   protected final FontManager getFontManager()
   {
      return (FontManager) getFont().getModel();
   }

   /**
    Computes the size the font should be drawn at.
    */
   protected final float resolveSize()
   {
      float result;
      // Non-negative sizes go to the manager's getSizeAt. Among negatives, -2 uses the base size,
      // and -3 and -4 scale it by the manager's scaleX and scaleY. Any other negative, including
      // the initial -1, uses the font's advance.
      if ( fontSize >= 0 )
      {
         result = getFontManager().getSizeAt(fontSize);
      }
      else
      {
         // Negative sizes derive from the base size or the font itself
         switch(fontSize)
         {
            case -2:
               result = baseSize;
               break;
            case -3:
               result = baseSize * getFontManager().scaleX;
               break;
            case -4:
               result = baseSize * getFontManager().scaleY;
               break;
            default:
               result = getFont().getAdvance();
         }
      }
      return result;
   }

   /**
    Computes the height of some number of lines that use this font.
    @param lineCount Number of lines to compute the height of.
    @return The height for <code>lineCount</code> lines.
    */
   public final float lineSpan(int lineCount)
   {
      float height = getFontHeight();
      // The first line has full height and each later line adds height times scale. For height 10,
      // scale 1.2 and 3 lines the span is 10 + 24 = 34.
      return height + height * (lineCount - 1) * scale;
   }

   public final float getScaledHeight()
   {
      return getFontHeight() * scale;
   }

   /**
    Sets the factor applied to the height of each line after the first.
    @return This TextLayout instance.
    */
   public TextLayout setScale(float scale_)
   {
      scale = scale_;
      return this;
   }

   @Override
   public void reset()
   {
      // Dirty is set before the font lookup, so it stays set even if no new glyph is found.
      dirty = true;
      updateFont();
   }

   public final boolean isDirty()
   {
      return dirty;
   }

   public final void ensureUpdated()
   {
      if ( !isDirty() )
      {
         reset();
      }
   }
   
   private final void updateFont()
   {
      Glyph font = getFont();
      FontManager fontManager = (FontManager) font.getModel();
      String language = fontManager.getLanguage();
      // Measured layouts look the font up by the manager's font name. Others use the current
      // glyph's name.
      String fontName = (isMeasured())? fontManager.getFontName() : font.getName();
      // Only the flag bits in 0x3f0 take part in the lookup.
      int fontFlags = font.getFlags() & 0x3f0;
      float fontSize = resolveSize();

      // Find the appropriate font
      Glyph newFont = fontManager.findGlyph(fontName, fontFlags, fontSize, language);
      // This is an identity comparison. A different glyph takes the old glyph's state and drops
      // its cached text, then is added through setGlyph so the scale follows it.
      if ( newFont != font )
      {
         newFont.copyFrom(font);
         newFont.flushText();
         setGlyph(newFont);
      }
   }

   /**
    Measures the width of the text in a buffer.
    @param text The text is copied to <code>TextLayout.glyphBuffer</code>
    @return The computed width.
    */
   public float measure(StringBuffer text)
   {
      return measureRange(text, 0, text.length());
   }

   public float measureRange(StringBuffer buf, int off, int len)
   {
      // The shared buffer only grows and is overwritten by each call, so its contents are valid
      // only until the next measure or draw.
      if ( len > glyphBuffer.length )
      {
         glyphBuffer = new char[len];
      }
      StringUtils.getChars(buf, off, off + len, glyphBuffer, 0);
      return measureChars(glyphBuffer, 0, len);
   }

   public float measureChar(char c)
   {
      // Only slot 0 is used, and the buffer always has at least one slot.
      glyphBuffer[0] = c;
      return measureChars(glyphBuffer, 0, 1);
   }

   public void drawChar(Gfx gfx, char c, float x, float y, int align)
   {
      glyphBuffer[0] = c;
      drawGlyphs(gfx, glyphBuffer, 0, 1, x, y, align);
   }

   public void drawLines(Gfx gfx,
                         char[] text,
                         int[] indices,
                         float[] lineWidths,
                         BoundingBox rect,
                         int lineAlign,
                         float onLeft,
                         float onTop,
                         float lineFactor,
                         float reserved)
   {
      if ( indices != null )
      {
         float scaledHeight = getScaledHeight();
         float rectWidth = rect.getWidth();
         // indices holds start and end pairs, so i >> 1 is the line number and lineWidths needs
         // one entry per pair. rowX is onLeft + lineFactor * (rectWidth - lineWidth). For
         // rectWidth 100, a line 60 wide and lineFactor 0.5, rowX is onLeft + 20.
         for ( int i = 0; i < indices.length; )
         {
            float rowX = onLeft + lineFactor * (rectWidth - lineWidths[i >> 1]);
            int off = indices[i++];
            int len = indices[i++] - off;
            // An empty line draws nothing but still moves down one scaled line.
            if ( len != 0 )
            {
               drawGlyphs(gfx, text, off, len, rowX, onTop, 9);
            }
            onTop += scaledHeight;
         }
      }
   }

   /**
    Computes the layout dimensions of a series of lines.
    @param text The contents of the lines inside the series.
    @param indices 2 times number of lines. 0 <= i < number of lines.
    Each start position is computed from indices[i * 2] and
    end position is computed from indices[i * 2 + 1].
    @param lineWidths The widths of the individual lines are set here.
    @return The array of line widths. If lineWidths is null or does not
    have one entry per line, a new array is returned.
    */
   public float[] layoutLines(char[] text,
                              int[] indices,
                              float[] lineWidths,
                              Vector3 origin,
                              float lineSpacing,
                              BoundingBox layoutBounds)
   {
      int lineCount = indices.length / 2;
      if ( lineWidths == null || lineWidths.length != lineCount )
      {
         lineWidths = new float[lineCount];
      }
      float boxWidth = measureLines(text, indices, lineWidths);
      // Extra lineSpacing goes between lines only, not after the last one.
      float boxHeight = lineSpan(lineCount) + lineSpacing * (lineCount - 1);

      // measurer is a single static box shared by every instance.
      measurer.setRect(0.0f, 0.0f, boxWidth, boxHeight);
      LayoutUtil.placeBoxAligned(measurer, origin, 0, layoutBounds);
      return lineWidths;
   }

   /**
    Computes the widths for a series of lines.
    @param text Characters in the lines.
    @param indices First and after-last indices of each line.
    @param lineWidths The widths of the lines.
    @return The maximum line width.
    */
   public float measureLines(char[] text, int[] indices, float[] lineWidths)
   {
      float maxWidth = 0.0f;
      int indexPairs = 0;
      // The loop runs over lineWidths.length lines, so indices must hold at least twice that many
      // entries. Empty lines count as width 0 without calling measureChars.
      for ( int lineIndex = 0; lineIndex < lineWidths.length; ++lineIndex )
      {
         int off = indices[indexPairs + 0];
         int len = indices[indexPairs + 1] - off;
         float lineWidth = (len == 0)? 0.0f : measureChars(text, off, len);
         if ( lineWidths != null )
         {
            lineWidths[lineIndex] = lineWidth;
         }
         if ( lineWidth > maxWidth )
         {
            maxWidth = lineWidth;
         }
         indexPairs += 2;
      }
      return maxWidth;
   }

   /**
    Computes the line separations for a block of text.
    @param text Contents of the entire block.
    @param freeze Number of characters of text to break into lines.
    @param indices Reused for the result if it has the right length.
    The start of a line is indices[i * 2 + 0] and the
    end of a line is indices[i * 2 + 1].
    @param layoutBounds Box whose width limits each line, or null for no limit.
    @param forceBreak <code>true</code> to break long words that are
    too big to fit within the box,
    <code>false</code> to leave such words intact.
    @return The line indices.
    */
   public final int[] computeLineBreaks(char[] text,
                                        int freeze,
                                        int[] indices,
                                        BoundingBox layoutBounds,
                                        boolean forceBreak)
   {
      // A null box or a zero width means lines have no width limit.
      float width = (layoutBounds == null)? 0.0f : layoutBounds.getWidth();
      if ( width == 0.0f )
      {
         // Without a width only newlines break the text.
         // If there are none, the whole text is a single line.
         char[] checkMe = text;
         if ( ArrayUtils.indexOf(checkMe, '\n', 0, freeze) == -1 )
         {
            // The indices array is reused only when it already has exactly one pair.
            if ( indices == null || indices.length != 2 )
            {
               indices = new int[2];
            }
            indices[0] = 0;
            indices[1] = freeze;
         }
         else
         {
            // With no width limit, only newlines can end a line.
            indices = breakLines(text, freeze, indices, Integer.MAX_VALUE, SEPARATORS, forceBreak);
         }
      }
      else
      {
         // The box width is truncated to an int.
         indices = breakLines(text, freeze, indices, (int) width, SEPARATORS, forceBreak);
      }
      return indices;
   }

   protected int[] breakLines(char[] text,
                              int endIndex,
                              int[] lineIndices,
                              float lineWidth,
                              char[] breakChars,
                              boolean forceBreak)
   {
      // Each outer pass emits one start and end pair into the static lineBreaks buffer, which all
      // instances share, so calls must not overlap. The inner loop keeps extending the line by
      // break points until nothing fits, the text ends, or a newline is taken.
      int[] result = lineIndices;
      int lineStart = 0;
      int indexCount = 0;
      while ( true )
      {
         int lineNext = lineStart;
         int lineEnd = lineNext;
         int lineLen = 0;
         while ( true )
         {
            float breakW = 0.0f;
            int breakChar = -1; // index of break char that should be used
            int breakEnd = 0;
            int breakNext = 0;
            int shortBrk = -1;
            int shortEnd = 0;
            int shortNext = 0;
            // Starts high so that the first candidate found always becomes the narrowest one.
            float shortW = Integer.MAX_VALUE;
            for ( int brkCharIndex = 0; brkCharIndex < breakChars.length; ++brkCharIndex )
            {
               char brkChar = breakChars[brkCharIndex];
               int charIndex = ArrayUtils.indexOf(text, brkChar, lineNext, endIndex - lineNext);
               // Continue if the current breaker couldn't be found
               if ( charIndex == -1 )
               {
                  continue;
               }
               // The next line starts after the breaker and any dots that follow it
               int tempNext = charIndex;
               if ( tempNext < endIndex )
               {
                  // Dots right after a breaker stay on the current line. In "a-..b" the split
                  // lands at index 4, just before 'b'.
                  for ( ++tempNext; tempNext < endIndex; ++tempNext )
                  {
                     if ( text[tempNext] != '.' )
                     {
                        break;
                     }
                  }
               }
               // Measure the text between lineNext and the new split
               float brkLineW = measureChars(text, lineNext, tempNext - lineNext);
               int tempEnd;
               // A space that would make the line too wide is left out of it
               if ( lineLen + brkLineW > lineWidth && brkChar == ' ' )
               {
                  // The end moves back one character and the segment is measured again, so the
                  // width test below may now pass.
                  tempEnd = tempNext - 1;
                  brkLineW = measureChars(text, lineNext, tempEnd - lineNext);
               }
               else
               {
                  tempEnd = tempNext;
               }
               // Track the best seen shortcut--the one with minimum
               // width of all those seen
               if ( brkLineW < shortW )
               {
                  shortW = brkLineW;
                  shortBrk = brkCharIndex;
                  shortEnd = tempEnd;
                  shortNext = tempNext;
               }
               // Find the biggest width that still fits
               if ( lineLen + brkLineW <= lineWidth )
               {
                  boolean setBest = false;
                  // A line break is always the best thing to do
                  if ( brkChar == '\n' )
                  {
                     setBest = true;
                  }
                  // There is no best breaker yet
                  else if ( breakChar == -1 )
                  {
                     setBest = true;
                  }
                  // There is a breaker, but it is not a line break
                  // and the current breaker has a bigger new line width
                  else if ( breakChars[breakChar] != '\n' )
                  {
                     if ( brkLineW > breakW )
                     {
                        setBest = true;
                     }
                  }
                  if ( setBest )
                  {
                     breakChar = brkCharIndex;
                     breakW = brkLineW;
                     breakEnd = tempEnd;
                     breakNext = tempNext;
                  }
               }
            } // end of breaker-checking loop
            // No breaker fits
            if ( breakChar == -1 )
            {
               // If adding to the prior line length the rest of the
               // text fits in the box, then add it
               if ( lineLen + measureChars(text, lineNext, endIndex - lineNext) <= lineWidth )
               {
                  lineEnd = endIndex;
                  lineNext = endIndex;
               }
               // The rest of the text doesn't fit in the box
               // and the line has no characters yet
               else if ( lineLen == 0 )
               {
                  if ( forceBreak )
                  {
                     // Forcibly split a word by finding the exact split point
                     int splitEnd = lineNext + 1;
                     while ( splitEnd <= endIndex
                        && measureChars(text, lineNext, splitEnd - lineNext) <= lineWidth )
                     {
                        ++splitEnd;
                     }
                     splitEnd--;
                     // Always take at least one character
                     if ( splitEnd == lineNext )
                     {
                        ++splitEnd;
                     }
                     lineNext = splitEnd;
                     lineEnd = splitEnd;
                  }
                  // Try the smallest width if there is one to try
                  else if ( shortBrk != -1 )
                  {
                     // The narrowest segment is taken even though it is wider than the limit.
                     lineEnd = shortEnd;
                     lineNext = shortNext;
                  }
                  // ... and there is no shortcut seen: take the rest
                  else
                  {
                     lineNext = endIndex;
                     lineEnd = endIndex;
                  }
               }
            }
            // Some reasonable length
            else
            {
               // Each accepted segment's width is truncated to an int before being added.
               lineLen += (int) breakW;
               lineEnd = breakEnd;
               lineNext = breakNext;
            }
            // Also break if previous line is done or text is done
            if ( breakChar == -1 || lineEnd >= endIndex || text[lineEnd - 1] == '\n' )
            {
               // Trim the trailing space from the line break
               while ( lineEnd > lineStart )
               {
                  char lastChar = text[lineEnd - 1];
                  if ( lastChar == ' ' || lastChar == '\n' )
                  {
                     --lineEnd;
                  }
                  else
                  {
                     break;
                  }
               }
               // Grow the shared buffer if it is full
               if ( lineBreaks.length <= indexCount )
               {
                  int[] newLineBreaks = new int[lineBreaks.length * 2];
                  System.arraycopy(lineBreaks, 0, newLineBreaks, 0, indexCount);
                  lineBreaks = newLineBreaks;
               }
               lineBreaks[indexCount++] = lineStart;
               lineBreaks[indexCount++] = lineEnd;
               // All text has been broken
               if ( lineNext >= endIndex )
               {
                  // The caller's array is reused only when its length matches exactly.
                  if ( lineIndices == null || lineIndices.length != indexCount )
                  {
                     result = new int[indexCount];
                  }
                  System.arraycopy(lineBreaks, 0, result, 0, indexCount);
                  return result;
               }
               // This line is broken, but there is more text to break
               lineStart = lineNext;
               break;
            }
         }
      }
   }

   /** Gets the number of values held by this layout. */
   public final int getCharCount()
   {
      return (charWidths == null)? 0 : charWidths.length;
   }

   @Override
   public void onResize(int index, int value)
   {
      charWidths[index] = value;
   }

   @Override
   public final int lookupValue(int index)
   {
      return charWidths[index];
   }

   /**
    Checks to see if this layout has any set values.
    @return <code>true</code> if any value is neither -1 nor 0xFFFFFF,
    <code>false</code> otherwise
    */
   public final boolean hasCharWidths()
   {
      if ( charWidths != null )
      {
         for ( int i = 0; i < charWidths.length; ++i )
         {
            // Per the method's own doc, -1 and 0xFFFFFF count as unset values.
            if ( charWidths[i] != -1 && charWidths[i] != (1<<24)-1)
            {
               return true;
            }
         }
      }
      return false;
   }

   /**
    Computes the width of a run of characters.
    */
   public abstract float measureChars(char[] text, int off, int len);

   /**
    Draws a run of characters at a position.
    */
   public abstract void drawGlyphs(Gfx gfx, char[] text, int off, int len, float onLeft, float onTop, int align);

   /**
    Gets the font that this text is built around.
    */
   public abstract Glyph getFont();

   /**
    Accepts a font to draw with.
    @param font The font to be added.
    @return <code>true</code> if the font is accepted, <code>false</code>
    otherwise.
    */
   protected abstract boolean acceptGlyph(Glyph font);

   public abstract float getFontHeight();

   public int getDefaultSpacing()
   {
      return 1;
   }

   @Override
   public void dispose()
   {
   }
}
