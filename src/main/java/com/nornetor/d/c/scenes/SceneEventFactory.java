/*
 * Builds the view object for each advert request, chosen by the kind number the slot was created
 * with. Cases 1655, 1656, 1657, 1658 and 1659 create a target scene through
 * releaseChildren().newObjectWithSubtype and wrap it in an AdvertListener bound to the requesting
 * slot. Cases 1651 and 1660 build an AdvertBlock instead, and unmatched kinds go to AdvertFactory.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.ads.AdvertSlot;
import com.nornetor.ads.AdvertViewRequest;
import com.nornetor.d.render.view.AdvertBlock;
import com.nornetor.d.render.view.AdvertFactory;
import com.nornetor.d.render.view.AdvertImageAd;
import com.nornetor.d.render.view.AdvertItemAd;
import com.nornetor.d.render.view.AdvertLabel;
import com.nornetor.d.render.view.AdvertListener;
import com.nornetor.d.render.view.AdvertValueAd;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.a.scene.ItemScene;
import com.nornetor.d.al.a.scene.MoreGamesScene;
import com.nornetor.d.al.a.scene.ProductPurchaseScene;
import com.nornetor.d.al.a.scene.SceneTitle;

public class SceneEventFactory extends AdvertFactory {

	public SceneEventFactory(GameEngine scene) {
		super(scene);
	}

	/**
	 * Creates the view for an advert request of the given kind.  
	 */
	@Override
	protected Object createObject(int kind, int evtId, Object request) {
		// This list scene supplies node 4 for the 1651 binding; the other cases call
		// releaseChildren again for their scenes.
		ListScene creator=releaseChildren();
		switch (kind) {
			case 1651: {
				AdvertLabel label=(AdvertLabel)((AdvertViewRequest)request).getSlot();
				// evtId 2 or more yields no view, 1 builds a block binding the label's source
				// text, and 0 breaks out to the AdvertFactory default.
				if (evtId>=2) {
					return null;
				}
				if (evtId==1) {
					AdvertBlock block=new AdvertBlock(this, kind, evtId, label);
					Binding binding=new Binding(new LiteralElement(label.getSourceText()),creator.getNode(4));
					binding.label=label.getText();
					block.setSlot(13, binding);
					return block;						
				}
				break;
			}
			case 1655: {
				AdvertItemAd itemAd=(AdvertItemAd)((AdvertViewRequest)request).getSlot();					
				// Each case casts the request's slot to the type its kind was created with; a
				// mismatched slot throws ClassCastException.
				ProductPurchaseScene scene=(ProductPurchaseScene)releaseChildren().newObjectWithSubtype(530,1,ProductPurchaseScene.setBehavior(itemAd.getItem()));
				AdvertListener listenerLabel=new AdvertListener(this, kind, evtId, itemAd);
				listenerLabel.setTarget(scene);
				return listenerLabel;
			}
			case 1656: {
				AdvertValueAd itemAd2=(AdvertValueAd)((AdvertViewRequest)request).getSlot();					
				// The slot's value is its level set index from onReady, so slot i opens the item
				// scene for level set i.
				ItemScene scene2=(ItemScene)releaseChildren().newObjectWithSubtype(531,0,ItemScene.createForIndex(itemAd2.getValue()));
				AdvertListener listener2=new AdvertListener(this, kind, evtId, itemAd2);
				listener2.setTarget(scene2);
				return listener2;
			}
			case 1657: {
				AdvertLabel label=(AdvertLabel)((AdvertViewRequest)request).getSlot();
				SceneTitle link=(SceneTitle)releaseChildren().newObjectWithSubtype(532,0, MoreGamesScene.createEmptyUnit());
				AdvertListener listener=new AdvertListener(this, kind, evtId, label);
				listener.setTarget(link);
				return listener;
			}
			case 1658:	
			case 1659: {
				AdvertSlot slot=((AdvertViewRequest)request).getSlot();					
				// Kinds 1658 and 1659 share subtype 519 and differ only in the slot the listener
				// reports.
				SceneTitle link1=(SceneTitle)releaseChildren().newObjectWithSubtype(519,0, MoreGamesScene.createEmptyUnit());
				AdvertListener listener1=new AdvertListener(this, kind, evtId, slot);
				link1.showMediumBBox();
				listener1.setTarget(link1);
				return listener1;
			}
			case 1660: {
				AdvertImageAd imageAd=(AdvertImageAd)((AdvertViewRequest)request).getSlot();					
				AdvertBlock block=new AdvertBlock(this, kind, evtId, imageAd);
				ServiceBase service=imageAd.getImage();
				// The service's settings subtype picks the block slot, which addPurchaseButton
				// guarantees is not -1.
				block.setSlot(service.getSettingsSubtype(),Binding.wrapObject(service));
				return block;
			}
		}
		return super.createObject(kind, evtId, request);
	}
	
}
