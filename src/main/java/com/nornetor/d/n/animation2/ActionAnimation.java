/*
 * Holds an animation's repeat count and end action, and reads the end action from a "repeatMode"
 * XML attribute once the superclass has declined that attribute. parseEndAction maps the attribute
 * text to one of the three END_ constants, and setRepeatMode stores the result.
 */
package com.nornetor.d.n.animation2;

import com.nornetor.xmldata.XmlDataObject;

public abstract class ActionAnimation extends XmlDataObject
{
   public static final int END_HOLD    = 0;
   public static final int END_LOOP    = 1;
   public static final int END_HIDE    = 2;

   /**
    * Starts as END_HOLD, so an animation without a repeatMode attribute keeps the hold behaviour.
    */
   private int repeatMode = END_HOLD;
   private int count;

   @Override
   protected boolean applyAttribute(String name, String value)
   {
      boolean result = super.applyAttribute(name, value);
      // Only names the superclass rejects are checked here, so a superclass attribute of the same
      // name takes precedence.
      if ( !result )
      {
         String attr = "repeatMode";
         if ( name.compareTo(attr) == 0 )
         {
            // The attribute counts as handled before parsing. An unrecognised value therefore
            // escapes as an IllegalArgumentException rather than a false result.
            result = true;
            setRepeatMode(parseEndAction(value));
         }
      }
      return result;
   }

   public void setCount(int count_)
   {
      count = count_;
   }

   public final int getCount()
   {
      return count;
   }

   public void setRepeatMode(int endAction_)
   {
      repeatMode = endAction_;
   }

   public final int getRepeatMode()
   {
      return repeatMode;
   }

   /**
    * Matching is exact and case-sensitive: "loop" gives END_LOOP (1), "hold" gives END_HOLD (0)
    * and "hide" gives END_HIDE (2). Any other text, such as "Loop" or "", throws.
    */
   public static int parseEndAction(String text)
      throws IllegalArgumentException
   {
      int result;
      String attr = "loop";
      if ( text.compareTo(attr) == 0 )
      {
         result = END_LOOP;
      }
      else
      {
         attr = "hold";
         if ( text.compareTo(attr) == 0 )
         {
            result = END_HOLD;
         }
         else if ( text.compareTo("hide") == 0 )
         {
            result = END_HIDE;
         }
         else
         {
            throw new IllegalArgumentException("getEndActionFromString(): " + text);
         }
      }
      return result;
   }
}
