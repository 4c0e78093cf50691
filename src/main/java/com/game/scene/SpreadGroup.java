/*
 * Progress node that builds a row of framed items and spreads them horizontally. build creates one
 * square per item with an optional background sprite and a hidden face sprite, recorded as that
 * item's frame. When the string table has a name for the last index, it also adds a label to each
 * item. Items are stored at mapIndex positions, which swap 1 and 2. onAction measures frame 0 to
 * set spacing, centres the row on x 0, lifts the second item by offsetFactor and puts each label
 * above its face.
 */
package com.game.scene;

import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.a.scene.ProgressNode;

public class SpreadGroup extends ProgressNode {
    /**
     * itemSpacing turns frame 0's width into the step between items, offsetFactor scales the
     * second item's lift, and scaleFactor puts labels at 1.15 of the face's maxY.
     */
    private float itemSpacing = 1f;
    private float offsetFactor = 0f;
    
    private float scaleFactor = 1.15f;
    
    public SpreadGroup(LevelScene ls, int sceneId, int siblingIndex) {
        super( ls, sceneId, siblingIndex);
    }

    public SceneNode build(Bitmap2 tiles, ImageFragment bawl, 
            ImageFragment edu, int size) {
        final ListScene ls = (ListScene)getStage();
        final float scale = ls.getScale(1);
        final SceneNode r = ls.createDefault(size);
        SceneNode[] frames = new SceneNode[size];
        
        // Labels are made for every item only when a name exists for the last index, size - 1.
        final boolean hasMedal = ( (null != ls.getStringTable().getNameAt( 
                FourCc.packWithIndex( 1735536688, size - 1),
                3))
                );
        
        for(int i=0; i<size; ++i) {
            final SceneNode fan = ls.createSquare(6, false);
            if(bawl != null) {
                fan.setChild( 0, 
                        ls.createSprite(tiles, bawl, scale));
            }
            // a single part is shared by all items
            final SpriteLayer face = ls.createSprite(tiles, 
                    ( (edu.getCount() == 1) ? edu :
                        edu.cell(i)), scale
                    );
            // The face starts hidden with its clip reset; as child 2 of the square it is the frame
            // onAction measures.
            face.setVisible(false);
            face.resetClipRegion();
            fan.setChild( 2, 
                    face);
            frames[i] =
                    (face);

            // attach a label
            if(hasMedal) {
                final TextNode text = ls.createTextNode();
                text.setFormat(ls.newLayoutRef( 
                        FourCc.packWithIndex( 1735536688, 
                                (i)),
                        2), ls.getNode(30), 36);
                fan.setChild( 5, 
                        text);
            }
            // Items are stored by mapIndex, so onAction must map indices the same way to find item
            // i.
            r.setChild( mapIndex(i), 
                    fan);
        }
        setFrames( frames);
        return r;
    }
    
    
    @Override
    protected void onAction(BoundingBox b1) {
        final SceneNode r = getContent();
        BoundingBox2 
            l = BoundingBox2.obtain(),
            s = BoundingBox2.obtain();
        ((SpriteLayer)getFrame( 0)).applyUvTransform( l);
        final int size = getFrameCount();
        // Example: frame 0 80 wide and three items give spacing 80 and splay 160, placing items at
        // x -80, 0 and 80.
        float spacing = l.getWidth() * itemSpacing,
            splayWidth = spacing * (size - 1),
            y;
        
        for(int i=0; i<size; ++i) {
            final SceneNode frame = r.getChild( mapIndex( i));
            final SpriteLayer shuffler = (SpriteLayer)getFrame(i);
            shuffler.applyUvTransform( s);

            float startX = -splayWidth / (2) + i * spacing;
            // only the second item gets a vertical offset
            y = (i == 1) ? s.getHeight() * offsetFactor : 0;
            SceneNode medal = frame.getChild( 5);
            if(medal!=null) {
                Transform ft = medal.getValidTransform();
                float allowance = l.getWidth() * 0.95f,
                    measure = medal.getBounds().getWidth();
                // A label wider than 95% of frame 0 is shrunk on axis 0 to fit; narrower labels
                // keep their scale.
                if(measure > allowance) {
                    ft.scaleComponent(0, allowance / measure);
                }
                ft.setPosition( 0, 
                        s.maxY * scaleFactor,
                        0);
            }            
            frame.getValidTransform().setPosition(startX, y, 0);
        }
        BoundingBox2.setPoolSize(2);
    }
    
    @Override
    protected int mapIndex(int i) {
        // Swaps positions 1 and 2 and leaves every other index unchanged, so applying it twice
        // gives the original index.
        if(i==1) {
            return 2;
        } else if(i==2) {
            return 1;
        }
        return i;
    }
}
