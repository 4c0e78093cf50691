/*
 * Scene node that draws a segmented chart and places one marker per player entry on it. setup
 * fills child 0 with type-608 segments and child 1 with type-606 overlays, one of each per index
 * up to the track's end index, and child 3 with one marker per PlayerProfile when there are
 * entries. It also stores a vertical offset from the union of all tile bounds. combineBounds
 * measures segments of the given root to set scale and spacing, and onAction uses those to lay out
 * segments and markers, so setup must run before either.
 */
package com.game.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.AbstractValue;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.GridIndexer;
import com.nornetor.d.game.IntValue;
import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.gameservices.PlayerProfile;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.listeners.Holder;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.ListScene;

/**
 * A 3 part chart.
 */
public class ChartWidget extends SceneNode {
    // the current track, only used to map to states
    private Campaign track;

    // # of segments
    private int segmentCount;

    // player entries, see setup(...)
    private ObjectArray entries;

    /**
     * dataScale is segment 0's target width, spacing the x step between segments, offset the y
     * fraction used by onAction, and scale the uniform factor that maps segment 0 to dataScale.
     */
    private float dataScale, spacing, offset, scale;

    // the model's root, only used to measure its segments
    private SceneNode root;

    public ChartWidget(BaseScene scene, int sceneId, int siblingIndex) {
        super(scene, sceneId, siblingIndex);
        addFlagsAt(2, 4);
        setFlag(4, false);
    }
    
    /**
     * Builds the segment groups and one marker per entry.
     */
    public void setup(Campaign track, ObjectArray states,
            SceneNode root) {
        this.track = track;
        this.entries = states;
        this.root = root;
        final ListScene ls = (ListScene)getStage();
        final int size = track.getEndIndex();
        final SceneNode map = ls.createDefault(size);
        final SceneNode map2 = ls.createDefault(size);
        final SceneNode map3 = ls.createDefault(size);
        final BoundingBox g = new BoundingBox();
        // g is reset, then unions the bounds of every tile created in the loop; only its y
        // fraction 0 is kept as offset.
        g.resetFlat();
        
        for(int i=0; i<size; ++i) {
            // The same Holder of i goes to the 608 and 606 objects, so both are built for index i.
            final Holder h = Holder.of(i);
            final SceneNode b = (SceneNode)ls.newObjectWithData(608, h);
            final SceneNode a = (SceneNode)ls.newObjectWithData(606, h);
            final SceneNode c = (SceneNode)ls.newObjectOfType(607);
            // Bounds are refreshed before the union so g sees each tile's current size.
            b.refreshBounds();
            a.refreshBounds();
            c.refreshBounds();            
            g.union(b.getBounds());
            g.union(a.getBounds());
            g.union(c.getBounds());
            map.addChild(b);
            map2.addChild(a);
            map3.addChild(c);
        }
        setChild(0, map);
        setChild(1, map2);
        this.segmentCount = size;
        this.offset = g.fractionY(0);
        final int avatarCount = states.getSize();
        // With no entries child 3 is not set; onAction's marker loop then runs zero times.
        if(avatarCount>0) {
            final SceneNode map4 = ls.createDefault(avatarCount);
            for(int i=0; i<avatarCount; ++i) {
                map4.addChild(
                        buildTrack((PlayerProfile)states.elementAt(i)
                        ));
            }
            setChild(3, map4);
        }
    }
        
    public final int getSegmentCount() {
        return segmentCount;
    }

    /**
     * Sets the scale so that the first segment spans the given width,
     * and the horizontal spacing between segments.
     */
    public void setScale(float length, final float shift) {
        this.dataScale = length;
        this.spacing = shift;
        final SceneNode f = segment(0);
        f.refreshBounds();
        final float p = f.getBounds().getWidth();
        // Example: length 120 and a first segment 40 wide give scale 3; a zero-width segment makes
        // the float division give infinity or NaN.
        scale = length / p; 
    }
    
    private final SceneNode segment(int index) {
        return getChild(0).getChild(index);
    }
    
    private final void fillSegment(int index, BoundingBox2 dest) {
        SceneNode s = getChild(0).getChild(index);
        // Maps segment index's local bounds through its transform, giving the box onAction places
        // markers in.
        dest.setFromMatrix(s.getBounds());
        dest.transform(s.getTransform());        
    }
    
    @Override
    protected BoundingBox combineBounds(BoundingBox childGroup, BoundingBox dest) {
        final SceneNode r = root;
        // measure the first, second and last segments
        final BoundingBox a = BoundingBox.obtain();
        final BoundingBox b = BoundingBox.obtain();
        final BoundingBox c = BoundingBox.obtain();
        measureSegment(r, 0, a);
        measureSegment(r, 1, b);
        measureSegment(r, getSegmentCount() - 1, c);
        // drain is one sixth of the first segment's height and sets both the chart height and the
        // gap above root. Example: a segment 60 high gives 10, so this node sits 3 above root's
        // maxY.
        final float drain = a.getHeight() / 6f;
        // Scale is fitted to the first root segment's width, and spacing is the distance between
        // the left edges of segments 0 and 1.
        setScale(a.getWidth(), b.minX - a.minX);
        // Built from the left edge of the first measured segment, the right edge of the last, and
        // drain.
        dest.setRect(a.minX, 0, c.maxX, drain);
        BoundingBox.ensureCapacity(3);
        Transform f = getValidTransform();
        f.setPosition(0, r.getBounds().maxY + drain * 0.3F, 0);
        return dest;
    }
    
    private void measureSegment(SceneNode r, int i, BoundingBox a) {
        Transform pm = getTransform();
        // A temporary transform from this node's stack holds the child-to-root mapping; release(1)
        // returns it so obtain and release stay paired.
        Transform t = pm.obtain(1);
        SceneNode v = r.get(i);
        a.set( v.getBounds());
        v.transferTo(r, t);
        a.transform( t);
        pm.release(1);        
    }
    
    @Override
    protected void onAction(BoundingBox b) {
        final int size = getSegmentCount();
        final float g = scale; 
        // All segments share one y, at the fraction stored in setup.
        final float y = b.pointAtY( offset);
        for(int i=0; i<size; ++i) {
            final SceneNode s = segment(i);
            final SceneNode r = getChild(1).getChild(i);
            // Example: minX 10 and spacing 50 put segment 2 at x 110; subtracting minX times scale
            // lines up each segment's scaled left edge with x.
            final float x = b.minX + i * spacing;
            final float h = dataScale;
            
            s.getValidTransform().setUniformScale( g);
            s.getValidTransform().setPosition(x - s.getBounds().minX * g, 
                    y, 0);

            r.getValidTransform().setUniformScale( g);
            // The overlay uses 0.9 of that left-edge correction, so it is shifted from its segment
            // by a tenth of the scaled minX.
            r.getValidTransform().setPosition(x - r.getBounds().minX * g * 0.9f, 
                    y, 0);
        }
        GridIndexer l = Campaign.getLayout();
        final int count = entries.getSize();
        BoundingBox2 dest = BoundingBox2.obtain();
        for(int i=0; i<count; ++i) {
            int index, ix, iy;
            float x1;
            AbstractValue cd = 
                ((PlayerProfile)entries.elementAt(i)).getCachedData();
            // Entries without an IntValue cache fall back to the grid index of the track's game
            // mode at 0, 0.
            if(cd instanceof IntValue) {
                index = ((IntValue)cd).getValue();
            } else {
                index = l.toIndex(track.getGameMode(), 
                        0, 0);
            }
            iy = l.yOf(index);
            ix = l.xOf(index);
            // x1 is the entry's place within its level set, from 0 to 1. Example: ix 2 in a set of
            // 5 gives 0.5; a set of one makes the divisor zero.
            x1 = ((float)ix) / (track.getLevelSet(iy).size() - 1);
            // place the marker along its segment
            Transform f = getChild(3).getChild(i).getValidTransform();
            fillSegment(iy, dest);
            // The fraction is mapped into 0.25 to 0.9 of the segment width, so 0.5 becomes 0.575,
            // and the marker is centred vertically.
            f.setPosition(
                    dest.pointAtX( x1 * 0.65f + 0.25f), 
                    dest.getCenterY(), 0);
        }
        BoundingBox2.releaseAll();
    }
    
    protected SceneNode buildTrack(PlayerProfile entry) {
        // Type 598 with subtype 0 receives the profile as its holder data.
        return (SceneNode)getStage().newObjectWithSubtype(598, 
                0, 
                Holder.of(entry)
                );
    }
    
    /**
     * Registers the chart tile groups, scaled for the given variant.
     */
    public static void addAnchors(final LevelScene ls, final String base,
            int variant) {
        // Each Grid is defined at base size and scaled for the variant; every TileGroup gets both
        // the scaled and unscaled grid.
        Grid g = new Grid(835, 1565, 85, 85, 4, 2, 36);
        Grid gs = g.scaled(variant);
        Grid g2 = new Grid(1270, 1820, 85, 100, 1, 1, 36);
        Grid g2s = g2.scaled(variant); 
        Grid g3 = new Grid(400, 1565, 435, 55, 1, 8, 36);
        Grid g3s = g3.scaled(variant); 
        ls.addTileGroup( new TileGroup(606, 0, base, 
                gs, g));
        ls.addTileGroup( new TileGroup(607, 0, base, 
                g2s, g2));
        ls.addTileGroup( new TileGroup(608, 0, base, 
                g3s, g3));        
    }
    
}
