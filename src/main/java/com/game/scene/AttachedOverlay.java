/*
 * Adds an optional hint text to the image scene. layoutImage runs the inherited layout, asks the
 * owning LevelSelectScene for a hint bar, adds it to the parent and keeps it in overlay. onAction
 * later sizes and places that hint, so layoutImage must run first for any hint to show.
 */
package com.game.scene;

import com.nornetor.d.n.texture.TextNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.node.layout.NodeLayout;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ParamViewConfig;
import com.nornetor.d.al.a.scene.ImageTopBottomScene;

public class AttachedOverlay extends ImageTopBottomScene {
    
    private TextNode overlay;
    
    public AttachedOverlay(LevelSelectScene s, int ns, int si, 
            ParamViewConfig c2
            ) {
        super(s, ns, si, c2);
    }

    /**
     * Use the extra hint text, if present.
     */
    @Override
    protected void layoutImage(SceneNode parent, ListScene ls, final float x,
            final float h) {
        super.layoutImage(parent, ls, x, h);
        // getApp() is cast to LevelSelectScene, so this scene must belong to one; a null hint
        // leaves overlay as it was.
        TextNode quote = ((LevelSelectScene)getApp())
                .buildHintBar();
        if(null != quote) {
            parent.addChild(quote);
            overlay = quote;
        }
    }
    
    @Override
    protected void onAction(BoundingBox dest) {
        super.onAction(dest);
        TextNode tn = overlay;
        if(null!=tn) {
            // Example: a destination 400 wide fits the hint to 360, placed at the horizontal
            // midpoint and at fraction 0.625 of the height.
            NodeLayout.fitWidth(tn,
                    dest.getWidth() * 0.9f).setPosition(dest.pointAtX( 0.5f),
                    dest.pointAtY( 0.625f),
                    0);
        }
    }
}
