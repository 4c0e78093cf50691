/*
 * Shows one of several pages at a time inside the host node, with previous and next buttons only
 * when there is more than one page. getDefaultChild builds the button layout and then calls
 * initPages, which fills the pages array through the abstract createPage, and onPostLayout then
 * shows page 0. goToPage swaps a page into the host and updates button and indicator visibility.
 * canHandle turns presses of the two buttons into goToPage calls, wrapping at the ends only when
 * wrapAround is set. dispose closes the pages, leaving out the current page when it carries flag
 * 4.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.listeners.DisposeUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;

public abstract class PagedScene extends SceneTitle
{
    /**
     * Both buttons stay null when getPageCount() is 1 or less, because getDefaultChild only
     * creates them for several pages; goToPage checks each for null.
     */
    private SceneNode prevButton;
    private SceneNode nextButton;
    /**
     * Indexed by page number and filled by initPages; currentPage indexes into it.
     */
    private SceneNode[] pages;
    /**
     * When set, previous on page 0 goes to the last page and next on the last page goes to page 0,
     * and goToPage leaves button visibility unchanged.
     */
    private boolean wrapAround = false;
    /**
     * When set, goToPage shows the title child only while the last page is shown.
     */
    private boolean hasIndicator = false;
    private int currentPage = 0;

    public PagedScene(SocialScene parent, int key, int index,
            ViewConfig config)
    {
        super(parent, key, index, config);
    }

    /**
     * Called by initPages once for each index from 0 to getPageCount()-1, in order.
     */
    protected abstract SceneNode createPage(int index);

    /**
     * Called by goToPage with the outgoing page just before another page replaces it; does nothing
     * by default.
     */
    protected void handleFocus(SceneNode now)
    {
    }

    protected abstract int getPageCount();

    @Override
    public void dispose()
    {
        // The current page is read before super.dispose() runs.
        SceneNode content = pages[currentPage];
        super.dispose();
        // A current page with flag 4 is replaced by null in the array, so closeAll below skips it
        // while every other page is closed.
        if (content != null && content.hasFlag(4))
        {
            ArrayUtils.replace(pages, content, null, 0, pages.length);
        }
        DisposeUtil.closeAll(pages, true);
        pages = null;
    }

    @Override
    protected SceneNode getDefaultChild()
    {
        ListScene op = getApp();
        op.createDefault(3);
        SceneNode value;

        // With zero or one page no buttons are made and layout 1 is used; otherwise layout 3 holds
        // the previous button in slot 1 and the next button in slot 2.
        if (getPageCount() <= 1)
        {
            value = op.createDefault(1);
        }

        else
        {
            value = op.createDefault(3);

            prevButton = addEntityWith(
                    25,
                    op.newRefAt(1684632172),
                    null);
            nextButton = addEntityWith(
                    26,
                    op.newRefAt(1684632178),
                    null);

            value.setChild(1, prevButton);
            value.setChild(2, nextButton);
        }
        // Pages are created in both branches, so the array exists for the goToPage(0) in
        // onPostLayout.
        initPages();
        return value;
    }

    protected void initPages()
    {
        int c = getPageCount();
        // Replaces any earlier array; its length is the page count read just above.
        pages = new SceneNode[c];
        for (int i = 0; i < c; i++)
        {
            pages[i] = createPage(i);
        }
    }

    @Override
    protected void onPostLayout()
    {
        super.onPostLayout();
        // Each call resets the view to the first page.
        goToPage(0);
    }

    @Override
    protected void onAction(BoundingBox b)
    {

        super.onAction(b);
        if (prevButton != null || nextButton != null)
        {
            Transform prevT = prevButton.getValidTransform();
            Transform nextT = nextButton.getValidTransform();
            // The transform l comes from prevT's pool and is handed back by prevT.release(1) at
            // the end, as the pooled Vector3 is by Vector3.release().
            Transform l = prevT.obtain(1);
            Vector3 pos = Vector3.obtain();

            // The left edge of b at its vertical position is mapped through l into the button
            // parent's space, and half the button's minimum bounds X is subtracted: a mapped x of
            // 100 with min X -20 gives 100 - (-10) = 110.
            transferTo(prevButton.getParent(), l);
            pos.set(b.getMinX(), b.getY(), 0f);
            l.addVector(pos, 1);
            prevT.setPosition(
                    pos.x - prevButton.getBounds().getMinX() * 0.5f,
                    pos.y, pos.z);

            // Same steps for the right edge: a mapped x of 300 with max X 20 places the next
            // button at 300 - 10 = 290.
            transferTo(prevButton.getParent(), l);
            pos.set(b.getMaxX(), b.getY(), 0f);
            l.addVector(pos, 1);
            nextT.setPosition(
                    pos.x - nextButton.getBounds().getMaxX() * 0.5f,
                    pos.y, pos.z);
            prevT.release(1);
            Vector3.release();
        }
    }

    protected final void addMenuEntry(SceneNode f)
    {
        SceneNode parent = getHost();
        // A Dispatcher host takes the page as its primary child, any other host takes it in slot
        // 0; getContent reads from the same places.
        if (parent instanceof Dispatcher)
        {
            ((Dispatcher) parent).setPrimaryChild(f);
        }
        else
        {
            parent.setChild(0, f);
        }
        releaseOverlay();
    }

    protected void goToPage(int page)
    {
        SceneNode content = getContent();

        // The page is swapped in when nothing is shown yet or the index differs; asking for the
        // current page again only refreshes button and indicator visibility.
        if (content == null || currentPage != page)
        {
            if (content != null)
            {
                handleFocus(content);
            }
            // page must lie in 0 to pages.length-1; canHandle only passes values in that range.
            content = pages[page];
            currentPage = page;
            addMenuEntry(content);
        }
        boolean lastPage = page == getPageCount() - 1;

        // Example with 3 pages on page 2: previous is shown and next is hidden; with wrapAround
        // both keep their visibility.
        if (!wrapAround)
        {
            boolean firstPage = page == 0;
            if (prevButton != null)
            {
                prevButton.setVisible(!firstPage);
            }
            if (nextButton != null)
            {
                nextButton.setVisible(!lastPage);
            }
        }
        // The indicator shows only on the last page, for example page 4 of 5.
        if (hasIndicator)
        {
            StateNode indicator = getTitleChild();
            if (indicator != null)
            {
                indicator.setVisible(lastPage);
            }
        }
    }

    protected final SceneNode getContent()
    {
        SceneNode local = getHost();

        // Returns the Dispatcher's primary child, else child 0, and null when the host is missing
        // or has no children.
        if (local instanceof Dispatcher)
        {
            return ((Dispatcher) local).getPrimaryChild();
        }
        return (local == null || local.getChildCount() == 0) ? null
                : local.getChild(0);
    }

    protected final int getCurrentPage()
    {
        return currentPage;
    }

    public void setWrapAround(boolean flag)
    {
        this.wrapAround = flag;
    }

    public void setHasIndicator(boolean flag)
    {
        this.hasIndicator = flag;
    }

    @Override
    protected boolean canHandle(SceneNode node)
    {
        boolean value = super.canHandle(node);
        // Only nodes the superclass did not handle are checked against the two buttons.
        if (!value)
        {
            if (node == prevButton)
            {
                // Example with 4 pages: previous on page 2 goes to 1, and on page 0 goes to 3 only
                // with wrapAround; a press counts as handled even when the page does not change.
                if (currentPage > 0)
                {
                    goToPage(currentPage - 1);
                }
                else if (wrapAround)
                {
                    goToPage(getPageCount() - 1);
                }
                value = true;
            }

            else if (node == nextButton)
            {
                if (currentPage < getPageCount() - 1)
                {
                    goToPage(currentPage + 1);
                }
                else if (wrapAround)
                {
                    goToPage(0);
                }
                value = true;
            }
        }
        return value;
    }

    @Override
    public void getStars()
    {
        super.getStars();
        // Defaults are applied to every page, shown or not, so the pages must already exist from
        // initPages.
        for (int i = 0; i < pages.length; i++)
        {
            NodeUtils.applyDefaults(pages[i]);
        }
    }
}
