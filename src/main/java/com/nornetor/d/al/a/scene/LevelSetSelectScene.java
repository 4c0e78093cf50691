/*
 * Presents the current campaign's level sets as menu entries and sends a tap on one either to its
 * purchase view or to making it the current set. getDefaultChild builds one node per set through
 * createCaption and tags each node with its set index as Y. canHandle reads that Y back and calls
 * selectLevel. onLayout must fill ratio before a first-completed set is tapped, because
 * selectLevel indexes it by set. The scene listens to the purchase manager from construction until
 * onRelease.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.c.scenes.StoreProducts;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.StatsCollector;
import com.nornetor.engine.game.ui.LevelMarker;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;
import com.nornetor.text.font.TextLayout;

public class LevelSetSelectScene extends MenuScene implements PurchaseListener {
    private static final PairSet keys = new PairSet(
            new int[]{508,16,508,23});
    private ProductPurchaseScene[] ratio;
    private int[] pageCount;
    private final int columns = 2;
    private final int cmdSetIndirect = 543;
    private final int order = 0;

    public LevelSetSelectScene(SocialScene app, int flags, int count, ViewConfig config)    {
        // A campaign with exactly one level set marks the scene active at once.
        super(app, flags, count, config);

        setRegion(0, new PairSet(keys));
        setDisplayTitle("SceneLevelSetSelect");
        Campaign main = getHeaderColor();
        if (main.getLevelSetCount() == 1) {
            setActive(true);
        }
        PurchaseManager pm = getGame().getPurchases();
        if (pm != null) {
            // This registration is undone in onRelease, and both places check for a null manager,
            // so a game without purchases skips both.
            pm.addListener(this);
        }
    }
    @Override
    protected void onRelease() {
        super.onRelease();
        PurchaseManager pm = getGame().getPurchases();
        if (pm != null) {
            pm.removeListener(this);
        }
    }
    protected final int[] getPageCount()    {
        return pageCount;
    }
    @Override
    public void applyStyle(ResourceBank bank)   {
        ((BaseGameScreen)getGameManager()).startGame();
        super.applyStyle(bank);
    }
    protected final Campaign getHeaderColor()   {
        return (Campaign) ((BaseGameScreen)getGameManager()).getCurrentLevel();
    }
    @Override
    protected void onLayout()   {
        super.onLayout();
        ratio = getRatio();
    }
    /**
     * Builds one entry per level set, in set order, from LevelSetNode.findOpenLevelSet;
     * selectLevel later looks up a tapped set by the same index.
     */
    protected ProductPurchaseScene[] getRatio() {
        Campaign main = getHeaderColor();
        int count = main.getLevelSetCount();
        ProductPurchaseScene[] nodes = new ProductPurchaseScene[count];
        int i;

        for (i = 0; i < count; i++) {
            ElementGroup main2 = main.getLevelSet(i);
            nodes[i] = LevelSetNode.findOpenLevelSet(this, main2);
        }
        return nodes;
    }
    /**
     * Returns one node per level set in set order, and getDefaultChild adds them as menu entries
     * in that same order.
     */
    protected SceneNode[] createCaption()   {
        TextLayout elem = getApp().getNode(9);
        Campaign main = getHeaderColor();
        int count = main.getLevelSetCount();
        StatsCollector c = new StatsCollector(null);
        SceneNode[] entity = new SceneNode[count];



        // Stats for all sets are gathered into one collector first, so every LevelMarker built
        // below reads from the same totals.
        main.collectStats(c, 0, main.getLevelSetCount());


        for (int level = 0; level < count; level++)   {
            ElementGroup main2 = main.getLevelSet(level);
            SceneNode d = createLevelSetNode(level, main2, c, elem);

            // The set index stored as Y is what canHandle later reads to pick the set.
            d.setY(level);
            // For a set that is not locked and has no LevelSetNode, a store product named by the
            // set's index is attached. Without a product or a purchase manager, a StateNode node
            // is disabled instead.
            if (main2.isFirstCompleted()) {
                if (!(d instanceof LevelSetNode)) {
                    PurchaseManager pm = getGame().getPurchases();
                    Product p = null;
                    if (pm != null) {
                        String name = StoreProducts.indexedId("levelset_key_open", level);
                        p = pm.getProductTable().findProduct(name);
                    }
                    if (p != null) {
                        sendScreenRequest(d.peekComponent(),
                                2,
                                530, 0,
                                ViewConfig.wrap(p));
                    } else if (d instanceof StateNode) {
                        ((StateNode) d).setInteractive(false);
                    }
                }
            } else {
                // Sets that are not first-completed get a request for the screen named by
                // cmdSetIndirect and order, the same screen that onPostLayout attaches directly.
                sendScreenRequest(d.peekComponent(),
                        2,
                        cmdSetIndirect,
                        order);
            }
            entity[level] = d;
        }
        return entity;
    }
    @Override
    protected SceneNode getDefaultChild() {
        ListScene my = getApp();
        Dispatcher scratch = getOverlay();
        if (getHeaderText() != null)    {
            accepts(my.newRefAt(1936026743));
        }
        // createContent reports its container through the one-element pair array, and that
        // container goes to onRecycle before the caption nodes are added as menu entries.
        SceneNode[] node = createCaption();
        int children = node.length;
        ItemContainer[] pair = {null};
        SceneNode c = createContent(pair, children);
        onRecycle(pair[0]);
        for (int i = 0; i < children; i++)   {
            addMenuEntry(node[i]);
        }
        scratch.setPrimaryChild(c);

        addAttachment(scratch);
        return scratch;
    }
    protected void addAttachment(Dispatcher scratch)   {
        addChildNode(scratch).peekComponent().setKind(4);
    }
    protected String getHeaderText()    {
        return getResources().getName(1936026743);
    }
    protected SceneNode createLevelSetNode(int level, ElementGroup main, StatsCollector c, TextLayout tl) {
        LevelMarker info = new LevelMarker(main, c);
        info.target = new LiteralElement(main.getName());
        info.source = tl;
        return addEntity(16, info);
    }
    @Override
    public void onPostLayout()  {
        super.onPostLayout();
        // When bit 262144 of flag word 3 is set, the level screen is attached directly; otherwise
        // the newly unlocked sets are read from the campaign options.
        boolean flag = hasFlagWord(3, 262144);
        if (!flag) {
            ListScene my = getApp();
            PropertySet props = getHeaderColor().getOptions();
            String s = props.getString("LevelSetsUnlockedNew");

            if (s != null)   {
                // The option holds a comma-separated list that becomes pageCount. Removing it
                // afterwards means only the first layout that finds it consumes it, and later
                // layouts set pageCount to null.
                pageCount = StringUtils.parseIntList(s, ',');
                props.remove("LevelSetsUnlockedNew");
            } else  {
                pageCount = null;
            }
        } else  {
            AppScreen sm = getSceneManager();

            // The only set's list takes this screen's place, so back from it is not sent here again.
            sm.attach(new Sprite(1, new ScreenParams(cmdSetIndirect, order, new ViewConfig())));
        }
    }
    /**
     * getDefaultChild reads refPair[0] after this returns and passes it to onRecycle.
     */
    protected SceneNode createContent(ItemContainer[] refPair, int count)  {

        ListScene app = getApp();
        return app.createGapPair(refPair, count);
    }
    @Override
    protected boolean canHandle(SceneNode source)    {
        boolean flag = super.canHandle(source);

        if (!flag)  {
            // Y is the set index given in createCaption; -1 and out-of-range values fall through
            // and keep the superclass result.
            int index = source.getY();
            if (index != -1) {
                Campaign main = (Campaign)((GameplayState)getGameManager().getController()).getCurrentLevel();
                int count = main.getLevelSetCount();
                if (index >= 0 && index < count) {
                    selectLevel(main, index);
                    return true;
                }
            }
        }
        return flag;
    }
    protected void selectLevel(Campaign c, int level)    {

        // Tapping the set that is already current does nothing.
        if (level != c.getCurrentLevelSetIndex()) {
            boolean already = c.getLevelSet(level).isFirstCompleted();

            if (already) {
                // A first-completed set opens its entry from ratio, built in onLayout, instead of
                // changing the current set.
                getSceneManager().showView(ratio[level]);
            } else {
                c.setCurrentLevelSetIndex(level);
                setParentScene(c);
            }
        }
    }
    /**
     * Hook that runs after the current set changes; it does nothing here.
     */
    protected void setParentScene(Campaign c)   {
    }
    @Override
    public void onPurchaseEvent(PurchaseEvent e) {
        // Acts only on event index 3 for a product in state 2 that has a default price. If this
        // scene is the current view, the manager opens the next one; otherwise a pushed scene is
        // paused.
        if (e.index == 3) {
            if (e.product.getStateCode() == 2) {
                if (e.product.getDefaultPrice() != null) {
                    AppScreen sm = getSceneManager();

                    if (sm.getCurrentView() == this) {
                        sm.openNext();
                    } else if (isPushed()) {
                        pause();
                    }
                }
            }
        }
    }
}
