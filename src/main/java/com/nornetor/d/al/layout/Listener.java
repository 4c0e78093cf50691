/*
 * Callback through which a RenderListener host is handed over.
 */
package com.nornetor.d.al.layout;

public interface Listener {
	void setNode(RenderListener host);
}
