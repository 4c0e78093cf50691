/*
 * Copies stored child nodes, asks the editor for a replacement of each copy, labels each accepted
 * replacement with one temporary name taken per update and applies it to the editor's chain, then
 * clears any handler name.
 */
package com.nornetor.d.ab.control;

import com.nornetor.d.scene.SceneNode;

class NodeUpdater {
    public final SceneNode[] children;
    public final String[] childNames;

    public NodeUpdater(SceneNode[] children, String[] childNames) {
        this.children = children;
        this.childNames = childNames;
    }

    public void update(AbstractSceneEditor e) {
        String tn = e.nextTempName();
        String handler = e.getHandlerName();
        int hc = -1;
        SceneNode ec = null;
        if (handler == null) {
            // nop
        } else {
            ec = e.findItem(handler);
            hc = e.handlerIndexOf(handler);
        }
        for (int g = 0; g < children.length; g++) {
            final String cn = childNames[g];
            // Without a handler every child is processed; with one, only children whose handler
            // index equals the handler's are processed, and the handler's item, when found,
            // replaces the child's own item as chain target.
            if (handler == null || e.handlerIndexOf(cn) == hc) {
                SceneNode c = e.findItem(cn);
                SceneNode m = ec != null ? ec : c;
                SceneNode source = children[g];
                SceneNode liveNode = (SceneNode) source.copy();
                SceneNode sn = e.pickReplacement(c, m, liveNode);
                if (sn != null) {
                    sn.setLabel(tn);
                    e.applyChain(m, sn);
                }
            }
        }
        if (handler != null) e.setHandlerName(null);
    }
}
