package com.nornetor.engine.text.view;

import com.nornetor.d.aj.text.ElementCounter;

/**
 * A view that shows the text produced by a formatter, for a numeric element.
 */
public interface TextListener {

    /** Changes the formatter that produces the text. */
    void setFormatter(ElementCounter formatter);

    /** The formatter the text is laid out with. */
    ElementCounter getFormatter();

    /** Changes the numeric element to render. */
    void setSize(int size);

    /** The value last passed to setSize. */
    int getSize();

    /** Lays the text out again. */
    void updateLayout();
}
