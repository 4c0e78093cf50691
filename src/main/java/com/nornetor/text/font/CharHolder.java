package com.nornetor.text.font;

/**
 * Holds the text layout that a font uses.
 */
public interface CharHolder {

    /**
     * The entry we are using
     * 
     * @return the entry
     */
    public TextLayout getEntry();

    /**
     * Assign the entry.
     * 
     * @param value
     */
    public void setEntry(TextLayout value);
}
