/*
 * Pause-menu scene that shows the current level's name in a banner layout. The constructor sets
 * slots, merges a fixed point set into region 0 and builds an underlay box from a buffer value.
 * buildMenu makes a layout holding a control (child 0) and a hidden level-name text (child 1) and
 * sets it as the dispatcher's primary child. onAction positions the two children of the label
 * group, and onKindSet shows child 1 only in state 2. getLabelGroup reads these through
 * createOverlay(), so both need at least two children in the group.
 */
package com.game.scene;

import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.grid.PairSet;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.PauseMenuScene;

public class BannerPanel extends PauseMenuScene {
    /**
     * Holds the ints 508, 75, 508, 83; the constructor wraps them in a new PairSet before merging
     * into region 0.
     */
    private static final PairSet bannerPoints = new PairSet( 
            new int[] { 508, 75, 508, 83 });
    
    private final BoundingBox underlayBounds;
    
    public BannerPanel(LevelSelectScene s, int sceneId, int siblingIndex,
            ViewConfig in) {
        super(s, sceneId, siblingIndex, in, true);
        setSlot(3, 12);
        mergeRegion( 0,
                new PairSet(bannerPoints));
        underlayBounds 
                = new BoundingBox( 0, 0, 0, s.getBuffer().getFloat( "underlayLeftThroughX"), 1, 1);
        setFlag(9, false);
        setBackgroundCover(2);
        setNext(568, 0);
    }

    @Override
    protected Dispatcher buildMenu() {
        final LevelScene ls = (LevelScene)getApp();
        final Dispatcher dp = getOverlayFallback();
        // Adds flag value 1048576 (bit 20) to the dispatcher before the layout is attached.
        dp.addFlags( 1048576);
        final SceneNode layout = ls.createDefault(3);
        final FloatControl text1 = (FloatControl)ls.newObjectOfType( 505);
        layout.addChild( (text1));
        final Campaign currentLevel = 
            (Campaign) ((BaseGameScreen)getGameManager()).getCurrentLevel();
        final TextNode text2 = ls.createTextNode();
        text2.setFormat( ls.newNamedRef( 
                        ls.getLevelName( currentLevel.getCurrentLevelSetIndex(),
                                currentLevel.getCurrentLevelIndex())
                        ),
                ls.getNode( 32), 34);
        // text2 starts hidden; as child 1 of the layout it is the title that onKindSet shows only
        // in state 2.
        text2.setVisible(false);
        layout.addChild( (text2));
        // Type 505 must yield an object that is both a FloatControl and an ItemContainer, since
        // text1 is cast to each.
        onRecycle( (ItemContainer)text1);
        setNode( (ItemContainer)text1);
        dp.setPrimaryChild(layout);
        return dp;
    }

    /**
     * Adds the extra item when the scene offers options.
     */
    @Override
    protected void addQuitItem(ItemContainer list, TextLayout font1) {
        LevelScene ls = (LevelScene)getApp();
        // A null button filter means no options, and no extra item is added to the list.
        PairSet ps = ls.getButtonFilter(true);
        if(null!=ps) {
            SceneNode cns = addEntityWith( 45, 
                    ls.newRefAt( 1953854575), font1);
            // The entity's component gets a screen request carrying the filter wrapped as a
            // ViewConfig before the entity joins the list.
            sendScreenRequest( cns.peekComponent(), 2,
                    528, 1,
                    ViewConfig.wrap(ps));
            list.add( cns);
        }
    }
    
    @Override
    protected void onAction(BoundingBox dest) {
        super.onAction(dest);
        SceneNode group = getLabelGroup(), 
            header = group.getChild(0),
            title = group.getChild(1);
        BoundingBox bbb = group.getBounds(),
            tb = title.getBounds();
        float halfHeaderHeight = title.getBounds().getHeight() / 2, 
            termY;
        // Both branches shift by a quarter of the title height: with an overlay child the gap is
        // measured from the min edges plus that quarter, else from the max edges minus it.
        // Example: a title 40 high gives a shift of 5.
        if(getOverlayChild()!=null) {
            termY = bbb.minY - tb.minY + halfHeaderHeight / 2;
        } else {
            termY = bbb.maxY - tb.maxY - halfHeaderHeight / 2; 
        }
        // The title's x keeps it half its height in from the group's right edge.
        title.getValidTransform()
            .setPosition( bbb.maxX - halfHeaderHeight,
                termY,
                0);

        BoundingBox b2 = BoundingBox.obtain();
        b2.setFromFractions( dest, underlayBounds);
        // The column lies in the middle, as the button group places content that no frame holds,
        // clear of the back button in the group's bottom-left corner slot.
        header.getValidTransform()
            .setPosition(dest.getX(),
                    (bbb.getHeight() - header.getBounds().getHeight()) / 2,
                    0);
        BoundingBox.clearPool();
    }
    
    
    protected final SceneNode getLabelGroup() {
        return createOverlay().getPrimaryChild();
    }

    @Override
    protected void onKindSet(int type) {
        super.onKindSet(type);
        SceneNode tp = getLabelGroup().getChild(1);
        // The title (child 1 of the label group) is visible only while getState() is 2.
        tp.setVisibleIfChanged(getState() == 2);
    }
    
}
