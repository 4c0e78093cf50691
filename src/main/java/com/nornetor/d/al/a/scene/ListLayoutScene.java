/*
 * Lays out the current level set as a paged grid of numbered entries instead of a titled list.
 * createContent builds an edge-gap layout from the grid size and the scaled gaps, and it records
 * how many pages the entries need. onEnter hands that page count to the scroller, and onPostLayout
 * turns to the page that holds the current level. rowCount stays zero until createContent has run.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.Level;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.node.layout.EdgeGapLayout;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.gfx.PagedScroller;

public class ListLayoutScene extends ListScene {
    private static final PairSet keys = new PairSet(new int[]{508,18});
    private int rowCount;
    private final int columns;
    private final int rows;
    private final float gapX, gapY, edgeX, edgeY, margin;

    public ListLayoutScene(SocialScene app, int flags, int count, ViewConfig config,
                           int columns, int rows, float gapX, float gapY, float edgeX, float edgeY, float margin)    {
        super(app, flags, count, config);
        this.columns = columns;
        this.rows = rows;
        this.gapX = gapX;
        this.gapY = gapY;
        this.edgeX = edgeX;
        this.edgeY = edgeY;
        this.margin = margin;

        setRegion(0, new PairSet(keys));
    }
    public ListLayoutScene(SocialScene app, int flags, int count, ViewConfig config,
                           int columns, int rows,
                           int cols, int rw, int margin, int aspect) {


        // Worked example: margin 10, cols 5 and columns 3 give edgeX = 0.1 + 2 × 10 × 0.015 = 0.4,
        // and aspect 2 with rows 4 and rw 3 gives gapY = 0.04 × 2 × 2 = 0.16. gapX is
        // Float.MAX_VALUE, which createContent passes on unscaled. The margin field comes from the
        // app's average scale, not from the int margin.
        this(app, flags, count, config, columns, rows, Float.MAX_VALUE,
                (0.04f * aspect) * (rows != rw ? 2 : 1),
                margin * 0.01f + (columns < cols ? (cols - columns) * margin * 0.015f : 0f),
                0f * aspect, app.getAverageScale());

    }
    @Override
    public void onEnter()   {
        super.onEnter();
        Dispatcher main = createOverlay();
        main.getLayout().setOwner((ItemContainer) getRootEntry());
        getScrollState().setPageCount(rowCount);
    }
    @Override
    public void onPostLayout()  {
        super.onPostLayout();
        int index = rowsFor(getGameState().getCurrentLevelIndex());

        getScrollState().setCurrentPage(index);
    }
    protected PagedScroller getScrollState()   {
        return (PagedScroller) createOverlay().getLayout().getFrame(0);
    }
    @Override
    protected Dispatcher createRoot(com.nornetor.d.al.animation.ListScene ma) {

        Dispatcher scratch = super.createRoot(ma);
        scratch.setOffset(502, 1);
        return scratch;
    }
    @Override
    protected SceneNode createContent(ItemContainer[] refPair, int count)  {
        com.nornetor.d.al.animation.ListScene app = getApp();
        EdgeGapLayout eg = (EdgeGapLayout) app.newObjectOfType(25);
        float scaleX = app.getScale(0);
        float scaleY = app.getScale(1);
        eg.initChildrenWithFlag(count, false);
        int cols = columns;
        int rws = rows;
        float x = gapX != Float.MAX_VALUE ? gapX * scaleX : gapX;
        float y = gapY != Float.MAX_VALUE ? gapY * scaleY : gapY;
        // Each edge bound is the app's ideal minimum or maximum for that axis plus the extra edge
        // scaled on the same axis.
        float ew = app.getScaledValue("listEdgeGapIdealMin", 0) + edgeX * scaleX;
        float eh = app.getScaledValue("listEdgeGapIdealMin", 1) + edgeY * scaleY;
        float ew2 = app.getScaledValue("listEdgeGapIdealMax", 0) + edgeX * scaleX;
        float eh2 = app.getScaledValue("listEdgeGapIdealMax", 1) + edgeY * scaleY;
        eg.configure(cols, rws, x, y, ew, eh, ew2, eh2);

        int perPage = columns * rows;
        // Pages round up: with columns 3 and rows 2, 13 entries give (12 / 6) + 1 = 3 pages.
        rowCount = ((count -1) / perPage) + 1;

        refPair[0] = eg;
        return eg;
    }
    @Override
    protected String getTitle(ElementGroup main)    {

        // Returning null makes ListScene.getDefaultChild leave out the title element.
        return null;
    }
    @Override
    protected SceneNode wrapEntry(int index, Level lev, SceneNode scratch)  {

        // Entries are labelled by their 1-based position and bound to their level.
        String s = Integer.toString(index + 1);

        Binding b = new Binding(new LiteralElement(s));
        b.value = lev;
        return addEntity(18, b);
    }
    protected final int rowsFor(int index) {
        // Gives the page that holds an entry: with 3 × 2 entries per page, index 13 lands on page
        // 2.
        return index / (columns * rows);
    }
}
