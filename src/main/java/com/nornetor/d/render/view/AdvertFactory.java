/*
 * Advert session that turns view requests into scene objects by rule number, casting host to
 * AdvertViewRequest for each rule it handles. Rule 1650 gives a bare view and 1651 a label view
 * bound to an AdvertLabel. Rule 1652 gives a product offer view for an AdvertItemAd, and 1654
 * gives a rotating AdvertSequence. Any other rule goes to the superclass. AdvertSystem and
 * AdvertSequence reach the shared ListScene through releaseChildren.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdvertSession;
import com.nornetor.ads.AdvertSlotSet;
import com.nornetor.ads.AdvertView;
import com.nornetor.ads.AdvertViewRequest;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.grid.PairSet;
import com.nornetor.inapp.Product;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;

public class AdvertFactory extends AdvertSession
{
    public AdvertFactory(GameEngine engine)
    {
        super(engine);
    }

    @Override
    public void bindBank(ResourceBank bank, PairSet changed)
    {
        super.bindBank(bank, changed);
    }

    @Override
    public void onBankChanged(ResourceBank bank)
    {
        super.onBankChanged(bank);
    }

    @Override
    protected Object createObject(int rule, int address, Object host)
    {
        Object ev;
        switch (rule)
        {
            case 1650:
            {
                AdvertViewRequest src = (AdvertViewRequest) host;
                AdvertView view = new AdvertView(this, rule, address, src.getSlot());
                ev=view;
                // Reserves one child position, left empty here, and sets flag 128 at index 2
                // straight away.
                view.initChildrenWithFlag(1, false);
                view.addFlagsAt(2, 128);
                break;
            }
            case 1651:
            {
                AdvertViewRequest src = (AdvertViewRequest) host;
                // The slot must be an AdvertLabel, or the cast throws ClassCastException. Its
                // first source text names the bound reference, and its text becomes the binding's
                // label; the node is added as node 1 and becomes child 0.
                AdvertLabel lab = (AdvertLabel)src.getSlot();
                ev=newAdvertViewFor(src);
                ListScene sbr = releaseChildren();
                Binding img = new Binding(sbr.newNamedRef(lab.getSourceText()), sbr.getNode(2));
                img.label = lab.getText();
                StateNode t = sbr.addNode(1, img);
                ((AdvertView) ev).setChild(0, t);
                break;
            }
            case 1652:
            {
                AdvertViewRequest src = (AdvertViewRequest) host;
                // The slot must be an AdvertItemAd and getManager must be an AdvertSystem. The
                // product's tertiary offer is bound, and the product is wrapped into a screen
                // request at that system's tier.
                Product item = ((AdvertItemAd)src.getSlot()).getItem();
                ev=newAdvertViewFor(src);
                ListScene sbr = releaseChildren();
                ElementCounter bou = item.getTertiaryOffer();
                StateNode t = sbr.addNode(1, new Binding(bou, sbr.getNode(2)));
                BaseScene.sendScreenRequest(t.peekComponent(), 2, ((AdvertSystem)getManager()).tier, 0, ViewConfig.wrap(item));
                ((AdvertView) ev).setChild(0, t);
                break;
            }
            case 1654:
            {
                AdvertViewRequest src = (AdvertViewRequest) host;
                // The child views rotate once the values AdvertSequence.onKindSet receives add up
                // to 20000.
                ev=new AdvertSequence(this, rule, address, (AdvertSlotSet) src.getSlot(), src.getEntry(), 20000);
                break;
            }
            default:
                ev=super.createObject(rule,address,host);
                break;
        }
        return ev;
    }
}
