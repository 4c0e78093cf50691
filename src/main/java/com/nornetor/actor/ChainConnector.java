/*
 * Joins two anchors that share a name into a physical chain. A START anchor with no name gets a
 * generated name and a partner labelled with FINISH in its place. When a scene is applied, an end
 * anchor looks up its opposite by label and pairs with it both ways. If the level's hasActive
 * reports false, it lays out middle links between the two ends, and each consecutive pair is
 * joined by a disabled linear motion driver. Each update then breaks a link whose gap has grown
 * beyond its rest length times the stretch factor.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.scene2.MotionDriver;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector2;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.text.StringUtils;

/**
 * Chain anchor. A START anchor pairs with the FINISH anchor of the same name,
 * and a chain of links joined by motion drivers is laid out between them.
 */
public class ChainConnector extends TargetActor {
    /**
     * partner is set on both ends by link; next and length are set only during layout and read by
     * onKindSet.
     */
    private ChainConnector partner, next;
    /**
     * A stretch of 0 turns off the break check in onKindSet.
     */
    private float length, stretch;
    /**
     * 0 builds a FINISH pair name, any other end value builds a START pair name, and 2 is skipped
     * by applyScene.
     */
    private int section;

    public ChainConnector(GameEntityFactory title, int z, int group, int section, SpriteState f, SceneNode target) {
        super(title, z, group, f, null);
        setSection(section);
        addFlags(196608);
        addFlagsAt(2, 640);
        setFlag(1, false);
        if (target != null) {
            setRenderer(target);
        }
    }

    public ChainConnector(ChainConnector ChainConnector) {
        super(ChainConnector);
        // Only the section is copied; partner, next, length and stretch start as null or zero in
        // the copy.
        this.section = ChainConnector.section;
    }

    @Override
    public Object copy() {
        return new ChainConnector(this);
    }

    @Override
    public Object getLevelSet() {
        SpriteState state = (SpriteState)super.getLevelSet();
        // The section travels with the level set as its value.
        state.value = new Integer(section);
        return state;
    }

    private void setSection(int section) {
        this.section = section;
    }
    
    @Override
    public void onChildListChanged(ObjectArray children, int origin) {
        super.onChildListChanged(children, origin);
        // Keeps the partner in the child list without adding it twice.
        if (origin == 1) {
            if (partner != null) {
                if (!children.contains(partner)) {
                    children.add(partner);
                }
            }
        }
        else if (origin == 0) {
            if (section == 0) {
                getBody();
                GameEntityFactory act = getTitle();
                if (getName() == null) {
                    String name = generateName("START");
                    // The new end is created at this actor's y value with 1 as the factory's
                    // second argument. Its label is the generated name with the first START turned
                    // into FINISH, so chainSTART becomes chainFINISH.
                    ChainConnector link = act.createCountdown(getY(), 1);
                    String finish = StringUtils.replaceFirst(name, "START", "FINISH");
                    link.setLabel(finish);
                    children.add(link);
                }
            }
        }
    }

    @Override
    protected void applyScene(Scene group) {
        super.applyScene(group);
        if (section != 2) {
            if (group != null) {
                // The partner test makes pairing and layout happen at most once per anchor.
                if (partner == null) {
                    //find the anchor on the opposite end by its label
                    String name = getName();
                    String pairName = (section == 0)
                        ? StringUtils.replaceFirst(name, "START", "FINISH")
                        : StringUtils.replaceFirst(name, "FINISH", "START");
                    // The opposite anchor is searched in the level's physics layer; a node found
                    // under that name must be a ChainConnector or the cast fails.
                    SceneNode scene = getBody().getPhysicsLayer();
                    ChainConnector sp = (ChainConnector)NodeUtils.findByName(scene, pairName);
                    if (sp != null) {
                        link(sp);
                        // The START end is always passed as the head, whichever end found its
                        // partner.
                        if (!getBody().hasActive()) {
                            if (section == 0) {
                                layoutChain(this, sp);
                            }
                            else {
                                layoutChain(sp, this);
                            }
                        }
                    }
                }
            }
        }
    }

    private void link(ChainConnector sp) {
        partner = sp;
        sp.partner = this;
    }

    private void setNext(ChainConnector chain, float d) {
        this.next = chain;
        this.length = d;
    }

    public final void setStretch(float stretch) {
        this.stretch = stretch;
    }

    /**
     * Places evenly spaced links from head to tail and joins each consecutive
     * pair with a motion driver.
     */
    private void layoutChain(ChainConnector head, ChainConnector tail) {
        GameEntityFactory title = head.getTitle();
        BaseBody level = head.getBody();
        SceneNode root = level.getPhysicsLayer();
        Factory  pw = level.getPhysicsWorld();
        Transform htx = head.getTransform();
        Transform ttx = tail.getTransform();
        // Link spacing is the negated minY of the head filter's group, so a minY of -30 places
        // links 30 apart.
        float width = -head.getFilter().getGroup().minY;
        float x1 = htx.getComponent(0);
        float y1 = htx.getComponent(1);
        float x2 = ttx.getComponent(0);
        float y2 = ttx.getComponent(1);
        float dx = x2 - x1;
        float dy = y2 - y1;
        float d = Vector2.length(dx, dy);
        float sx = MathUtil.atan2Degrees(dx, dy) + 1.5707964f;
        int y = head.getY();
        float span = d / width;
        // There are at least two positions, so at least one segment. A distance of 100 with
        // spacing 30 gives ceil(3.33) = 4 positions and 3 segments: two new links at 1/3 and 2/3,
        // then the tail. A distance of 10 still gives one segment joining head and tail directly.
        int intLinks = (int)Math.max(2.0, Math.ceil(span));
        float shift = -width;
        int links = intLinks - 1;
        htx.setScaleComponent(2, sx);
        ChainConnector src = head;
        ChainConnector tip;
        for (int i = 1; i <= links; i++) {
            if (i == links) {
                ttx = tail.getValidTransform();
                tip = tail;
            }
            else {
                tip = title.createCountdown(y, 2);
                ttx = tip.getValidTransform();
                float f = (float)i / links;
                ttx.setPosition(x1 + f * dx, y1 + f * dy, 0);
                level.attach(root, tip);
                // Only newly created middle links are recorded as the next link of the element
                // before them, with the spacing as rest length.
                src.setNext(tip, width);  
            }
            ttx.setScaleComponent(2, sx);
            // Each driver joins the previous element to this one with an offset of minus the
            // spacing, starts at the value sx and stays disabled.
            MotionDriver md = pw.createLinear(src.getFilter(), tip.getFilter(), 0, shift, 0, 0);
            md.setCurrent(sx);
            md.setEnabled(false);
            md.updateLinks();
            // The element just placed becomes the source of the next segment.
            src = tip;
        }
    }
    
    @Override
    protected void onKindSet(int mask) {
        //release the link to the next element once it is stretched too far
        super.onKindSet(mask);
        if (next != null && stretch != 0) {
            // The check is skipped while either end has state 1.
            if (state != 1 && next.state != 1) {
                Transform tx1 = getTransform();
                Transform tx2 = next.getTransform();
                float dx = tx2.getComponent(0) - tx1.getComponent(0);
                float dy = tx2.getComponent(1) - tx1.getComponent(1);
                float max = length * stretch;
                // Squared distances are compared, which avoids a square root. Length 30 and
                // stretch 1.5 allow a gap of 45, so the link breaks when the squared gap is over
                // 2025.
                if (dx * dx + dy * dy > max * max) {
                    getFilter().findListener(next.getFilter()).detachAll();
                    // Clearing next stops the check from running again for this link.
                    next = null;
                }
            }
        }
    }

    @Override
    public void writeProperties(PropertyAccessor p) {
        super.writeProperties(p);
        // The section is stored as a decimal string under sectionID.
        PropertyHelper.setString(p, "sectionID", Integer.toString(section));
    }

    @Override
    public void readProperties(PropertyReader p) {
        super.readProperties(p);
        String f = PropertyHelper.getString(p, "sectionID");
        // A missing entry keeps the current section; a non-numeric one makes parseInt throw
        // NumberFormatException.
        if (f != null) {
            setSection(Integer.parseInt(f));
        }
    }
}
