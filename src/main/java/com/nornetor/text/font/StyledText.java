/*
 * Keeps one current glyph and answers height and width queries from it. acceptGlyph replaces that
 * glyph, unless the current one is a CharHolder; in that case the new glyph is passed to the
 * holder's entry layout, and the font field still refers to the holder.
 */
package com.nornetor.text.font;

/**
 Uses a single glyph at a time.
 */
public abstract class StyledText extends TextLayout
{
   protected Glyph font;

   public StyledText(int fontSize_, float baseSize_)
   {
      super(fontSize_, baseSize_);
   }

   protected StyledText(StyledText copyFrom)
   {
      super(copyFrom);
      // The glyph reference is shared between copies, not duplicated.
      font = copyFrom.font;
   }

   @Override
   protected boolean acceptGlyph(Glyph holder)
   {
      boolean result;
      Glyph oldFont = font;
      if ( oldFont instanceof CharHolder )
      {
         CharHolder iEntry = (CharHolder) oldFont;
         TextLayout oldEntry = iEntry.getEntry();
         if ( holder instanceof CharHolder )
         {
            CharHolder oEntry = (CharHolder) holder;
            // An incoming CharHolder is unwrapped to its entry's font, so the entry never receives
            // another holder.
            result = oldEntry.setGlyph(oEntry.getEntry().getFont());
         }
         else
         {
            result = oldEntry.setGlyph(holder);
         }
         if ( result )
         {
            // The entry is stored back only when its setGlyph accepted the glyph.
            iEntry.setEntry(oldEntry);
         }
      }
      // The current font is replaced
      else
      {
         font = holder;
         result = true;
      }
      return result;
   }

   @Override
   public final Glyph getFont()
   {
      return font;
   }

   @Override
   public float getFontHeight()
   {
      // Uses the glyph's advance as the line height.
      return font.advance;
   }
   
   @Override
   public float measureChar(char c)
   {
      return font.measureChar(c);
   }

   @Override
   public float measureChars(char[] text, int off, int len)
   {
      return font.measureChars(text, off, len);
   }
}
