/*
 * Flag filter built with masks (0, 1049600, 0), the same values collectChildren passes to
 * NodeUtils.collectHits. It also rejects a node whose wrapped node has a topmost widget panel
 * without flag 1; having no panel passes.
 */
package com.nornetor.d.al.layout;

import com.nornetor.engine.flags.FlagFilter;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.WidgetUtil;

/**
 * Rejects nodes whose topmost widget panel lacks flag 1
 */
public class SelectionFilter extends FlagFilter {

	public SelectionFilter() {
		setMasks(0, 1049600, 0);
	}
	
	@Override
	public final boolean accept(Object item) {
		boolean accept = super.accept(item);
		if (accept) {
			BaseScene layer = WidgetUtil.findTopmost(((Node) item).getTitle());
			accept = layer == null || layer.hasFlag(1);
		}
		return accept;
	}
}
