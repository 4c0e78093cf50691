/*
 * Shows one product's offer and its price rows, and closes itself when that product's purchase
 * succeeds. The constructor merges region keys, stores the product and registers with the purchase
 * manager, and onRelease removes that listener. populate adds one row per price index, and
 * onPurchaseEvent calls finishNow only for a successful event on this exact product while the
 * scene is active and enabled is true.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.IndexedBinding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.text.StringUtils;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;

public class ProductPurchaseScene extends ImageListScene implements
    PurchaseListener
{
    private static final PairSet PROPERTIES = new PairSet(new int[] {
        508, 23 });

    private Product product;
    private boolean enabled = true;

    public ProductPurchaseScene(SocialScene parent, int key, int index,
            ViewConfig config)
    {
        super(parent, key, index, config, index == 1);
        setDisplayTitle("ScenePurchaseProductUIJ");
        mergeRegion(0, PROPERTIES);
        setProduct((Product) config.value);
        // Listening starts only after the product is set; onRelease removes the listener again.
        getGame().getPurchases().addListener(this);
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
        getGame().getPurchases().removeListener(this);
    }

    /**
     * Wraps the product into the ViewConfig whose value the constructor casts back to Product.
     */
    public static ViewConfig setBehavior(Product p)
    {
        return ViewConfig.wrap(p);
    }

    /** With false, a successful purchase no longer closes the scene. */
    public void setCancelable(boolean enabled)
    {
        this.enabled = enabled;
    }

    protected void setProduct(Product p)
    {
        product = p;
        // Adds the product's art to the keys set from PROPERTIES in the constructor.
        mergeRegion(0, new PairSet(new int[] { p.getX(),
            p.getY() }));
        ListScene op = getApp();

        StringTable table = op.getStringTable();
        setNode(p.getPrimaryOffer());
        // When getPurchaseId() is not -1, count+1 is formatted into the offer name, so an id of 0
        // shows as 1; with -1 the name is used unchanged.
        String name = p.getOfferFor(table).textAt(0);
        int count = p.getPurchaseId();
        accepts(op.newNamedRef(count != -1 ? StringUtils.format(name,
            new Integer(count + 1)) : name));
    }

    @Override
    protected void populate(ItemContainer container)
    {
        // Each row binds the product together with one price index, from 0 to getPriceCount()-1.
        int count = product.getPriceCount();
        for (int i = 0; i < count; i++)
        {
            container.add(addEntity(23, new IndexedBinding(
                product, i)));
        }
    }

    @Override
    protected SceneNode createCaption()
    {
        return (SceneNode) getApp().newObjectWithSubtype(599, 0, product);
    }

    @Override
    public void onPurchaseEvent(PurchaseEvent event)
    {
        // Identity comparison: only the Product instance this scene holds matches.
        if (event.product == product && event.isSuccessful() && enabled
                && !isInactive())
        {
            finishNow();
        }
    }
}
