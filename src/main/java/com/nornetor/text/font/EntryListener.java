package com.nornetor.text.font;

import com.nornetor.engine.text.view.TextListener;

/**
 * A text listener that can also be given the layout to show and be enabled or disabled.
 */
public interface EntryListener extends TextListener {

    /**
     * Set the entry to be displayed.
     * 
     * @param entry
     *            the entry to use
     */
    void setEntry(TextLayout entry);

    /**
     * @param enabled
     */
    public void setEnabled(boolean enabled);

}
