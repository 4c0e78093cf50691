/*
 * Keeps each actor tied to the level it lives in. The level is read from the factory model when
 * the actor is built or copied, replaced whenever a non-null root is set, and returned as both the
 * root and the body. As a filter it accepts every index and counts one per source. After a
 * successful frame replacement it sets an image layer frame's fit mode back to 0.
 */
package com.nornetor.actor;

import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.GroupNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.d.al.layout.Node;

/**
 * Base actor that keeps a reference to the level it belongs to.
 */
public abstract class ActorBase extends GroupNode implements Filter {
    /**
     * Cached level; getRoot and getBody return it without asking the scene.
     */
    BaseBody level;

    public ActorBase(GameEntityFactory title, int z, int group) {
        super (title, z, group);
        level = title.getLevel();
    }

    public ActorBase(ActorBase actor) {
        super(actor);
        // Runs after super(actor), which must already have given this copy its model, because
        // getTitle reads the level from that model.
        level = getTitle().getLevel();
    }

    public final GameEntityFactory getTitle() {
        // Throws ClassCastException if the model is not a GameEntityFactory.
        return (GameEntityFactory)getModel();
    }

    @Override
    public final EntityScene getRoot() {
        return getBody();
    }
    
    public final BaseBody getBody() {
        return level;
    }
    
    @Override
    public void setRoot(EntityScene n) {
        super.setRoot(n);
        // A null root keeps the previous level, so getBody still returns the last level after the
        // actor is detached.
        if (n != null) {
            level = (BaseBody)n;
        }
    }

    /**
     * Makes the shape the single child that draws this actor, as CircleBody does for its square.
     */
    public final void setShape(SceneNode shape) {
        initChildrenWithFlag(1, false);
        setChild(shape);
    }

    @Override
    public Node getResult() {
        Node n = getComponent(3);
        n.setFlagFromBool(true);
        n.setLayer(944);
        return n;
    }

    @Override
    public boolean replaceWithFrame() {
        // Taken before the super call, so the fit-mode reset applies to the frame that was current
        // before the replacement.
        SceneNode n = getCurrentFrame();
        boolean b1 = super.replaceWithFrame();
        //reset the flags of an image layer frame
        if (b1 && n instanceof ImageLayer) {
            ImageLayer r = (ImageLayer)n;
            if (r.getFitMode() != 0) {  
                r.setFitMode(0);
            }
        }
        return b1;
    }

    @Override
    public boolean acceptsIndex(int i1) {
        return true;
    }

    @Override
    public int countAccepts(SceneNode src, int innerChild) {
        return 1;
    }
}
