/*
 * Builds a scene whose body is a vertical list that subclasses fill one item at a time.
 * getDefaultChild asks onRenderBegin for the overlay, which creates a float control, lets
 * fillItems add list items to it and makes that control the overlay's primary child. Each item is
 * passed with its index to the abstract fillItem until fillItem returns false. Between items the
 * control gets the spacer height, which the constructor takes from app node 4's scaled height.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.text.font.TextLayout;

public abstract class ItemListScene extends SceneTitle {
    private float spacerHeight;
    private boolean wrapItems = true;

    public ItemListScene(SocialScene app, int flags, int count, ViewConfig config)  {
        super(app, flags, count, config);

        showMediumBBox();
        setSpacerHeight(app.getNode(4).getScaledHeight());
    }
    public void setSpacerHeight(float height)   {
        spacerHeight = height;
    }
    @Override
    protected SceneNode getDefaultChild()   {
        Dispatcher scratch = onRenderBegin(getGame());
        addChildNode(scratch);
        return scratch;
    }
    protected Dispatcher onRenderBegin(GameEngine eng)  {
        Dispatcher main = getOverlay();
        ListScene app = getApp();
        FloatControl c = (FloatControl) app.newObjectNoData(505, 0);
        fillItems(c);
        main.setPrimaryChild(c);
        return main;
    }
    protected void fillItems(FloatControl c)    {

        ListScene app = getApp();
        boolean flag = true;
        // The loop runs until an item reports that it is the last one, so fillItem must eventually
        // return false or the list never ends.
        for (int i = 0; flag; i++)  {
            BaseFrameNode item = app.addListItem(0, 0, 0, 0f);
            TextLayout layout = item.getTexture();
            if (wrapItems) {
                flag = fillItem(i, item, layout);
            } else {
                // Without wrapping, a single item receives every entry through fillAll, and the
                // outer loop stops after that one item.
                fillAll(item, layout);
                flag = false;
            }
            c.childAdded(item);
            if (flag)   {
                // The value is only set after an item that keeps the loop going, and only for a
                // nonzero spacer height.
                if (spacerHeight != 0f) {
                    c.setValue(spacerHeight);
                }
            }
        }
    }
    protected void fillAll(ItemContainer item, TextLayout layout)   {

        for (int i = 0; fillItem(i, item, layout); i++)  {
        }
    }
    protected abstract boolean fillItem(int index, ItemContainer item, TextLayout layout);
}
