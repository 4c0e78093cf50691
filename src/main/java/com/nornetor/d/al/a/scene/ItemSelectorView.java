/*
 * A selector whose frame is a CounterView that holds the node stored in its config's value.
 * createView builds that CounterView through the scene and lays it out. setRoot then clears the
 * frame and adds the config value, and getItem reads entry 0 back.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Binding;

/**
 * A selector control whose value is a node
 */
public class ItemSelectorView extends SelectorView {

    public ItemSelectorView(SocialScene scene, int flags, int value,
            Binding config) {
        super(scene, flags, value, config);
        peekComponent().addFlagsAt(2, 512);
    }

    @Override
    public SceneNode createView() {
        Binding config = getConfig();
        CounterView ret = (CounterView)
                getScene().newObjectWithSubtype(524,
                        8,
                        config);
        ret.apply(null, config);
        return ret;
    }

    @Override
    public void setRoot(SceneNode newRoot) {
        super.setRoot(newRoot);
        setItem((SceneNode) getConfig().value);
    }

    public void setItem(SceneNode item) {
        SceneNode root = getCurrentFrame();
        // If the current frame is not a CounterView, setItem does nothing and getItem returns
        // null.
        if (root instanceof CounterView) {
            ((CounterView) root).checkChildren();
            root.add(item);
        }
    }

    public SceneNode getItem() {
        SceneNode view = getCurrentFrame();
        if (view instanceof CounterView) {
            return ((CounterView) view).get(0);
        }
        return null;
    }
}
