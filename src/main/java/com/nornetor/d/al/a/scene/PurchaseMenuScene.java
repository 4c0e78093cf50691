/*
 * Builds the store menu: a list of products filtered by an optional FlagRange and by redundancy,
 * or a message panel when the purchase manager is not ready. The constructor picks the products,
 * adds grid keys and text keys to region 0, and registers as a purchase listener that onRelease
 * removes. getDefaultChild branches on the manager state: states 2 and 3 build the list with
 * optional code-entry and restore buttons, state 1 shows a plain message, and any other state adds
 * a retry button. canHandle routes button presses to the purchase manager, and onPurchaseEvent
 * advances the screen on some events while this menu is the current view.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.c.scenes.StoreProducts;
import com.nornetor.d.flags.FlagRange;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.game.StatsCollector;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.ItemList;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.text.font.TextLayout;

public class PurchaseMenuScene extends MenuScene implements PurchaseListener
{
    /**
     * Read as int pairs; each instance copies them into a new PairSet before adding more keys.
     */
    private static final PairSet PROPERTIES = new PairSet(new int[] {
        508, 23, 508, 24, 508, 59, 508, 60, 585, 0, 586, 0 });
    private StateNode backButton;
    /**
     * Null when the config value is not a FlagRange; then every product passes the flag test and
     * createItemHolder appends an extra 586 node.
     */
    private final FlagRange filter2;
    private final ObjectArray items;
    private final String[] textKeys;

    /**
     * Set in the constructor only when promptSignIn is true and holds modal entries;
     * requestCallback uses it instead of building row views.
     */
    private ItemList cachedItems;

    public PurchaseMenuScene(SocialScene parent, int key, int index,
            ViewConfig config, boolean promptSignIn)
    {
        super(parent, key, index, config);
        if (config.value instanceof FlagRange) filter2 = (FlagRange)config.value; else filter2 = null;
        items = createItems(filter2);
        textKeys = StringUtils.readAll(parent.getStringTable(),
            1869951024, 0);
        PairSet keys = new PairSet(PROPERTIES);
        GridUtil.fillGrid(keys, items);
        if (textKeys != null)
        {
            // One 597 key is added per text key, with indices 0 to textKeys.length-1.
            for (int i = 0; i < textKeys.length; i++)
            {
                keys.add(597, i + 0);
            }
        }
        setRegion(0, keys);

        parent.getContext().getPurchases().addListener(this);
        if (promptSignIn)
        {
            // Built before getDefaultChild runs, from setBehavior nodes rather than row views.
            cachedItems = createItemHolder(items, true, null);
        }
        setDisplayTitle("ScenePurchaseMenu");
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
        getGame().getPurchases().removeListener(this);
    }

    protected ObjectArray createItems(FlagRange filter)
    {
        ProductStore products = getGame().getPurchases()
                .getProductTable();
        boolean hideRedundant = products
                .getProperties().getBoolean("HIDE_REDUNDANT");
        int count = products.getProductCount();
        ObjectArray list = new ObjectArray(count, 0);
        for (int i = 0; i < count; i++)
        {
            Product p = products.getProduct(i);
            // A product is listed when it passes the filter, hasFlag(768) is false, and either its
            // state code is 2, hiding is off, or isVisible returns false; with HIDE_REDUNDANT on,
            // a product in state 1 for which isVisible is true is dropped.
            if (filter == null || filter.matches(p.getFlags()))
            {
                if (!p.hasFlag(768))
                {
                    if (p.getStateCode() == 2 ||
                            !hideRedundant ||
                            !isVisible(p))
                    {
                        list.add(p);
                    }
                }
            }
        }
        return list;
    }

    @Override
    protected SceneNode getDefaultChild()
    {
        int k;
        Dispatcher local;

        k = getGame().getPurchases().getState();
        // Both message branches add the panel as a child here, while requestCallback adds its own
        // box; the title ref below is set in every branch.
        switch (k)
        {
            case 2:
            case 3:
                local = requestCallback(items);
                break;
            case 1:
            {
                local = createHeader(getResources().getName(
                        1886742894), false);
                addChildNode(local);
                break;
            }
            default:
            {
                local = createHeader(getResources().getName(
                        1886742886), true);
                addChildNode(local);
            }
        }
        accepts(getApp().newRefAt(1886745187));
        return local;
    }

    private Dispatcher requestCallback(ObjectArray items)
    {
        ItemContainer[] t;
        int i, count;
        TextLayout c;
        ListScene op = getApp();

        Dispatcher box = getOverlay();
        t = new ItemContainer[1];
        // createItemList stores its container in t[0], which is then passed to onRecycle.
        SceneNode n = createItemList(items, t);
        onRecycle(t[0]);
        c = op.getNode(9);

        ItemList list = (this.cachedItems != null) ? cachedItems : createItemHolder(items,
                false, c);
        count = list.size();
        for (i = 0; i < count; i++)
        {
            addMenuEntry((SceneNode) list.get(i));
        }

        box.setPrimaryChild(n);
        addChildNode(box);

        PurchaseManager pm = getGame().getPurchases();

        // Each enabled option adds a button whose kind equals its text key so canHandle can match
        // it; only the restore button is also sent to the scene manager.
        if (pm.getProperties().getBoolean("ENTER_PURCHASE_CODE_ENABLED"))
        {
            StateNode k = addEntityWith(60,
                    op.newRefAt(1886741359),
                            op.getNode(8));
            k.setKind(1886741359);
            k.activate();
            box.attachAuto(k);
        }

        if (pm.getProperties().getBoolean("RESTORE_PURCHASES_ENABLED"))
        {
            StateNode k = addEntityWith(59,
                    op.newRefAt(1919251314),
                            op.getNode(8));
            k.setKind(1919251314);
            k.activate();
            getSceneManager().sendRequest(k);
            box.attachAuto(k);

        }

        return box;
    }

    protected SceneNode createItemList(ObjectArray products, ItemContainer[] t)
    {
        // The container created for the given product count is returned through t.
        return getApp().createGapPair(t, products.getSize());
    }

    protected SceneNode createRowView(Product p, TextLayout c)
    {
        // The binding ties the primary offer, the text style and the product; a screen request
        // carrying the wrapped product is sent for the node's component.
        Binding b = new Binding();
        b.target = p.getPrimaryOffer();
        b.source = c;
        b.value = p;
        SceneNode node = addEntity(1, b);
        sendScreenRequest(node.peekComponent(), 2, 530, 0,
            ViewConfig.wrap(p));
        return node;
    }

    protected SceneNode setBehavior(Product p)
    {
        // Modal entries are 585 child scenes with the product as config value.
        SceneNode node = createChild(585, 0, ViewConfig.wrap(p));
        return node;
    }

    protected ItemList createItemHolder(ObjectArray products, boolean isModal,
            TextLayout c)
    {
        int count = products.getSize();
        ItemList list = new ItemList(count, 1);
        for (int i = 0; i < count; i++)
        {
            Product p = (Product) products.elementAt(i);
            list.add(isModal ? setBehavior(p) : createRowView(p, c));
        }
        // Only unfiltered menus get the extra 586 node, added last and skipped when createChild
        // returns null.
        if (filter2 == null)
        {
            ViewConfig config = new ViewConfig();
            BaseScene node = createChild(586, 0, config, true);
            if (node != null)
            {
                list.add(node);
            }
        }
        return list;
    }

    private Dispatcher createHeader(String localizedText, boolean appendRetry)
    {
        ListScene op = getApp();
        Dispatcher local = getOverlay();
        FloatControl column = (FloatControl) op
                .newObjectNoData(505, 0);
        TextNode textNode;
        TextLayout c = op.getNode(3);

        column.addFlags(2097152);
        textNode = op.createTextNode();
        textNode.setFormat(new LiteralElement(localizedText), c,
            36);
        column.childAdded(textNode);

        // The retry variant adds an empty text line and a button stored in backButton, which
        // canHandle treats like a restore press.
        if (appendRetry)
        {
            textNode = op.createTextNode();
            textNode.setFormat(ElementCounter.EMPTY,
                    op.getNode(2),
                    36);
            column.childAdded(textNode);

            backButton = addEntity(1, new Binding(
                op.newRefAt(1920234105),
                op.getNode(0)));
            getSceneManager().sendRequest(backButton);
            column.childAdded(backButton);
        }
        local.setPrimaryChild(column);
        return local;
    }

    @Override
    protected boolean canHandle(SceneNode node)
    {
        boolean result = super.canHandle(node);
        if (!result)
        {
            PurchaseManager pm = getGame().getPurchases();

            // The back button and the restore kind both call restorePurchases, while the
            // code-entry kind calls onBegin; result keeps the superclass value.
            if (node == backButton
                    || node.getKind() == 1919251314)
            {
                pm.restorePurchases();
            }
            else if (node.getKind() == 1886741359)
            {
                pm.onBegin();
            }
        }
        return result;
    }

    @Override
    public void onPurchaseEvent(PurchaseEvent event)
    {
        // Event index 2 always qualifies; index 3 qualifies only for a product with state code 2
        // while HIDE_REDUNDANT is on.
        if (event.index == 2
                || (event.index == 3
                        && event.product.getStateCode() == 2
                        && getGame().getPurchases().getProductTable()
                                .getProperties().getBoolean("HIDE_REDUNDANT")))
        {
            // openNext is called only when this menu is the current view, so a menu in the
            // background does not advance.
            AppScreen screen = getSceneManager();
            // Before the first screen is up there is no current view.
            if (screen != null && screen.getCurrentView() == this)
            {
                screen.openNext();
            }
        }
    }

    /**
     * Tests whether the product would grant nothing new, given what is
     * already unlocked or purchased.
     *
     * @param p product
     * @return true if the product is redundant
     */
    protected boolean isVisible(Product p)
    {
        PurchaseManager pm = getGame().getPurchases();
        String key = p.getProductId();
        // For level-set keys, an index of -1 from parseIndex counts as not redundant; otherwise
        // the key is redundant when its set is first-completed or either skeleton key is done.
        if (key.startsWith("levelset_key_open"))
        {
            int lsi = StoreProducts.parseIndex(key);
            if (lsi == -1) return false;
            Campaign set = (Campaign) getLevelSet2();
            if (!(set != null && set.getLevelSet(lsi).isFirstCompleted()) &&
                !(pm.getProductTable().isProductDone("skeleton_key_master") ||
                    pm.getProductTable().isProductDone("skeleton_key_levelset")))
            {
                return false;
            }
        }
        else if (key.equals("skeleton_key_levelset"))
        {
            // Redundant when the master key is done, or when every level set below getEndIndex is
            // first-completed or has its own key done: end index 3 with sets 0 and 2 completed and
            // set 1's key bought gives count 3, so true.
            if (pm.getProductTable().isProductDone("skeleton_key_master")) ; else
            {
                Campaign set = (Campaign) getLevelSet2();
                if (set == null) { return false; }
                int n = set.getEndIndex();
                int count = 0;
                for (int i = 0; i < n; i++)
                {
                    if (set.getLevelSet(i).isFirstCompleted() || pm.getProductTable()
                            .isProductDone(
                                        StoreProducts.indexedId(
                                                "levelset_key_open",
                                                i)))
                    {
                        count++;
                    }
                }
                if (count != n) { return false; }
            }
        }
        else if (key.equals("skeleton_key_master"))
        {
            Campaign set = (Campaign) getLevelSet2();
            if (set == null) return false;
            // Redundant only when the stats collected over all level sets have flaggedCount equal
            // to count.
            StatsCollector statsCollector = new StatsCollector(null);
            set.collectStats(statsCollector, 0, set.getEndIndex());
            if (statsCollector.flaggedCount != statsCollector.count) return false;
        }
        else
        {
            // Any other product id is never redundant.
            return false;
        }
        return true;
    }

    private SaveGame getLevelSet2()
    {
        GameplayState gs = (GameplayState) getGameManager().getController();
        // Null when there is no controller; the controller is otherwise cast to GameplayState.
        return (gs != null) ? gs.getCurrentLevel() : null;
    }
}
