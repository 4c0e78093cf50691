/*
 * Shows the levels of the current level set as entries and lets the player either pick one or, in
 * select mode, move a level to another slot. getDefaultChild builds the root and the content
 * through overridable hooks and keeps the content node as listWidget. rebuildEntries fills
 * listWidget with one entry per level. Each entry's Y holds its level's kind, and canHandle reads
 * it back and, depending on pendingAction, selects that level or records and completes a two-tap
 * move. Entering select mode sets needsRefresh, which makes onRelease quit the level.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.GridIndexer;
import com.nornetor.d.game.Level;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;

public class ListScene extends LevelSelectScene {
    private static final PairSet keys = new PairSet(new int[]{508,101,508,103});
    private SceneNode listWidget;
    private boolean selectionMode;
    private boolean needsRefresh;
    private StateNode cursor;
    private int pendingAction, pendingIndex;

    public ListScene(SocialScene app, int flags, int count, ViewConfig config)    {
        super(app, flags, count, config);
    }
    @Override
    protected void onRelease() {
        super.onRelease();
        if (needsRefresh)   {
            ((BaseGameScreen)getGameManager()).quitLevel();
        }
    }

    @Override
    public void onEnter()   {
        super.onEnter();
        // Every entry into the scene starts outside select mode, which also rebuilds the entries.
        setSelectMode(false);
    }
    @Override
    protected SceneNode getDefaultChild() {
        ElementGroup main = getGameState().getCurrentLevelSet();
        int count = main.size();
        Dispatcher scratch;
        scratch = createRoot(getApp());
        String blue = getTitle(main);
        if (blue != null) {
            accepts(new LiteralElement(blue));
        }
        ItemContainer[] pair = {null};
        scratch.setPrimaryChild(createContent(pair, count));
        // The container that the content reports through pair[0] becomes listWidget, the root that
        // getEntry and rebuildEntries use.
        listWidget = (SceneNode)pair[0];

        addAttachment(scratch);
        onRootCreated(scratch);
        return scratch;
    }
    protected String getTitle(ElementGroup main)    {

        return main.getName();
    }
    protected Dispatcher createRoot(com.nornetor.d.al.animation.ListScene ma) {

        return getOverlay();
    }
    protected SceneNode createContent(ItemContainer[] refPair, int count)    {
        com.nornetor.d.al.animation.ListScene app = getApp();
        return app.createGapPair(refPair, count);
    }
    protected void addAttachment(Dispatcher scratch)   {
        addChildNode(scratch).peekComponent().setKind(4);
    }
    protected SceneNode wrapEntry(int index, Level lev, SceneNode scratch)  {

        // The root passed in decides the entry type: a frame node creates a named child, and
        // anything else gets a kind-1 entity with the title text and app node 9's layout.
        if (scratch instanceof BaseFrameNode)  {
            scratch = ((BaseFrameNode)scratch).createNamed(lev.getTitle());
        } else
        {
            com.nornetor.d.al.animation.ListScene app = getApp();

            scratch = addEntityWith(1, new LiteralElement(lev.getTitle()), app.getNode(9));
        }

        return scratch;
    }
    protected void linkEntry(SceneNode parent, SceneNode child) {
        parent.addChild(child);
    }
    protected final SceneNode getEntry(int index)   {
        return listWidget.getChild(index);
    }
    protected final SceneNode getRootEntry()   {
        return listWidget;
    }
    protected void rebuildEntries()    {
        SceneNode root = listWidget;

        if (root.getChildCount() > 0)
        {
            root.hasAllChildren();
        }
        ElementGroup main = getGameState().getCurrentLevelSet();
        int count = main.size();
        for (int i = 0; i < count; i++)  {
            Level lev = main.getChild(i);
            SceneNode child = wrapEntry(i, lev, root);
            // The level's kind, not its position, is stored as Y; canHandle maps it back with
            // indexOfChild or the grid indexer.
            child.setY(lev.getKind());
            if (!lev.isCompleted()) {
                // Levels not yet completed stay in the list but cannot be tapped.
                if (child instanceof StateNode) {
                    ((StateNode)child).setInteractive(false);
                }
            }
            linkEntry(root, child);
        }
    }
    /**
     * The cursor entity is created once and reused. Leaving select mode removes it from the first
     * slot. Either way the pending pick is cleared and the entries are rebuilt.
     */
    protected void setSelectMode(boolean flag)  {
        selectionMode = flag;
        Dispatcher ds = createOverlay();
        if (flag) {
            StateNode mark = cursor;
            if (mark == null) {

                cursor = addBlankEntity(103);
                ds.attachAuto(cursor);
            }

            else {
                ds.attachAuto(mark);
            }
        } else {
            StateNode mark = cursor;

            if (mark != null)    {
                ds.removeFromFirstSlot(mark);
            }
        }
        rebuildEntries();
        // Select mode waits for a first pick, and leaving it goes back to plain selection.
        pendingAction = selectionMode ? 1 : 0;
        pendingIndex = -1;
        if (selectionMode) {
            // needsRefresh is only ever set to true here, so once select mode has been used the
            // level is quit on release.
            needsRefresh = true;
        }
    }
    @Override
    protected boolean canHandle(SceneNode source) {

        boolean flag = super.canHandle(source);
        if (!flag)  {
            source.refreshBounds();

            int index = source.getY();
            // 0: plain selection, 1: remember the first pick, 2: move it to the second pick
            switch (pendingAction)   {
                case 0:
                    if (!selectionMode) {
                        Campaign cam = getGameState();
                        ElementGroup main = cam.getLevelSet(cam.getCurrentLevelSetIndex());
                        // A kind that is not in the current set gives -1 and is ignored.
                        int n = main.indexOfChild(index);

                        if (n != -1) {
                            int cat = main.getKind();

                            selectLevel(cat, n);
                        }
                    }

                    break;
                case 1:
                    pendingIndex = index;
                    pendingAction = 2;

                    break;
                case 2:
                    // Both taps' Y values are turned into positions by the grid indexer. The level
                    // record and the campaign each get the move from the first position to the
                    // second, and then the entries are rebuilt.
                    if (pendingIndex != -1) {

                        Campaign c = getGameState();
                        GridIndexer info = Campaign.getLayout();
                        int setCat = c.getGameMode();
                        int set = c.getCurrentLevelSetIndex();
                        int oldIndex = info.xOf(pendingIndex);
                        int newIndex = info.xOf(index);
                        getLevelRecord().setLevelRange(c.getGameMode(), set, oldIndex, newIndex);
                        c.setLevelValue(setCat, set, oldIndex, newIndex);
                        rebuildEntries();
                    }
                    // After one move pendingAction returns to 0, so while select mode stays on,
                    // later taps are consumed without effect until setSelectMode runs again.
                    pendingAction = 0;
                    pendingIndex = -1;

                    break;
            }

            // Any source the superclass did not handle is reported as handled, whatever the branch
            // above did.
            flag = true;
        }
        return flag;
    }
    protected void onRootCreated(Dispatcher screen) {
    }
}
