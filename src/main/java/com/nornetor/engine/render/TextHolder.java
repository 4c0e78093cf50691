package com.nornetor.engine.render;

import com.nornetor.d.gfx.Drawable;
import com.nornetor.d.n.texture.TextNode;

/**
 * A node that holds a frame in child slot 0 and keeps the text node found inside that frame.
 */
public interface TextHolder extends Drawable {

	/** The text node of the current frame, or null when the frame holds none. */
	TextNode getTextNode();
}
