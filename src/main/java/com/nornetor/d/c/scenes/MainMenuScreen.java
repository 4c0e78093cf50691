/*
 * Builds the main menu's advert slots and decides which slot each request shows. createUnit maps
 * unit ids 1610 to 1613 to views, onReady then reads the engine's StoreLookup and purchase config
 * and adds labels, service buttons, store items and one value slot per level set key to whichever
 * units exist. indexFor answers each AdDescriptor by its format, removing slots and choosing among
 * the slot ids, KIND_A, KIND_B and KIND_D. For format 1612 with an active purchase it defers to
 * resolveLevelSetTarget, which first runs checkStereoSetting.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.ads.AdDescriptor;
import com.nornetor.ads.AdSpec;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertSlot;
import com.nornetor.d.render.view.AdvertImageAd;
import com.nornetor.d.render.view.AdvertItemAd;
import com.nornetor.d.render.view.AdvertLabel;
import com.nornetor.d.render.view.AdvertSystem;
import com.nornetor.d.render.view.AdvertValueAd;
import com.nornetor.d.render.view.ListenedView;
import com.nornetor.d.render.view.SimpleView;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.StoreLookup;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.ElementGroup;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.game.StatsCollector;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.aj.text.PrefixedNameListElement;

/**
 * Screen for main menu buttons.  
 */
public class MainMenuScreen extends AdvertSystem {

	/**
	 * Slot ids shared by onReady, which adds the slots, and indexFor, which returns or removes
	 * them.
	 */
	protected static final int moreGamesButton=allocateId();
	protected static final int facebookButton=allocateId();
	protected static final int twitterButton=allocateId();
	protected static final int serviceNameLabel=allocateId();
	protected static final int googleButton=allocateId();
	protected static final int amazonButton=allocateId();
	
	protected static final int removeAdsButton=allocateId();
	protected static final int stereoButton=allocateId();
	protected static final int skeletonKeyButton=allocateId();
	protected static final int serviceButton=allocateId();
	protected static final int levelSetLockedButton=allocateId();
	protected static final int levelSetPromptButton=allocateId();
	
	/**
	 * Both stay null until onReady finds store entries or level set keys. indexFor checks
	 * extraButtonIds for null.
	 */
	private int[] itemIds;
	private int[] extraButtonIds;
	
	/**
	 * Finished worlds needed before the more games prompt is considered; with 5, a player with 4
	 * finished worlds never gets it.
	 */
	private int unlockThreshold=5;
	/**
	 * A first unlocked, unowned level set's key slot goes through removeIfStale once totalSpan /
	 * depth reaches this; for depth 10, a span of 5 or more qualifies.
	 */
	private float completionRatio=0.5f;

	private final GameEngine scene;
	
	public MainMenuScreen(GameEngine scene, AdSpec[] units) {
		super(new SceneEventFactory(scene), scene.getPurchases(), 530);
		this.scene=scene;
		// With null units nothing is added here, so every findUnit in onReady sees only units
		// added some other way.
		if (units!=null) {
			addUnits(units);
		}
	}
	@Override
	protected AdUnit createUnit(AdSpec unit) {
		// Units 1611 and 1612 get plain ListenedViews, 1610 a ListenedView with flag 16 added,
		// 1613 a SimpleView; any other id yields null.
		switch (unit.getId()) {
		case 1610:
			AdUnit unit2=new ListenedView(this,unit.getId(),unit.getCount(),unit.getRate());
			unit2.addFlags(16);
			return unit2;
		case 1611:
		case 1612:
			return new ListenedView(this,unit.getId(),unit.getCount(),unit.getRate());
		case 1613:
			return new SimpleView(this,unit.getId(),unit.getCount(),unit.getRate());
		}
		return null;
	}

	protected final BaseGameScreen getGameState() {
		return (BaseGameScreen)scene.getBaseScene();
	}
	
	@Override
	protected void prepareRequest() {
		super.prepareRequest();
	}

	@Override
	protected void onReady() {
		super.onReady();
		StoreLookup res=scene.getStoreLookup();
		
		AdUnit allGamesUnit=findUnit(1613);
		AdUnit moreGamesUnit2=findUnit(1612);
		AdUnit moreGamesUnit1=findUnit(1611);
		AdUnit moreGamesUnit0=findUnit(1610);
		
		// Store labels, the service name label and the four service buttons all hang off unit
		// 1613; the service buttons are added even when there is no StoreLookup.
		if (allGamesUnit!=null) {
			if (res!=null) {
				String value0=res.getValueAlt();
				if (value0!=null) {
					AdvertLabel title=new AdvertLabel(this,allGamesUnit,moreGamesButton,new NameElement(renderer,1918989413),value0,1651,1);
					addSlot(title);				
				}
				
				// One fresh id per store entry is kept in itemIds; zero entries leave itemIds
				// null.
				int itemCount=res.countEntries();
				if (itemCount>0) {
					itemIds=new int[itemCount];
					for (int j=0;j<itemCount;j++) {
						itemIds[j]=allocateId();
						AdvertLabel label=new AdvertLabel(this,allGamesUnit,itemIds[j],
								new NameElement(renderer,res.getEntryKey(j)),
								renderer.getName(res.getEntryValue(j)),1651,0);
						addSlot(label);
					}
				}
			}
			
			addPurchaseButton(facebookButton,"FACEBOOK");
			addPurchaseButton(twitterButton,"TWITTER");
			addPurchaseButton(googleButton,"GOOGLE");
			addPurchaseButton(amazonButton,"AMAZON");
		}
		
		// The footer label goes into unit 1612 under serviceButton, which indexFor may later
		// remove when the more games prompt applies.
		if (res!=null && moreGamesUnit2!=null) {
			String footer=res.getFooter();
			if (footer!=null) {
				AdvertLabel scene2=new AdvertLabel(this,moreGamesUnit2,serviceButton,new NameElement(renderer,1836020327),footer,1657,0);
				addSlot(scene2);
			}
		}
		
		// The service name label needs the purchase manager, a non-null service name, the
		// SERVICE_NAME_TEXT_ID property and unit 1613 all at once.
		PurchaseManager purchaseManager=getAdvertConfig();
		if (purchaseManager!=null) {
			if (res!=null) {
				String serviceName=res.getValue();
				if (serviceName!=null) {
					PropertySet props=purchaseManager.getProperties();
					if (props.has("SERVICE_NAME_TEXT_ID")) {
						PrefixedNameListElement prefixText=new PrefixedNameListElement(renderer,new NameElement(renderer,1886742373),new int[]{props.getInt("SERVICE_NAME_TEXT_ID")});
						if (allGamesUnit!=null) {
							AdvertLabel svcText=new AdvertLabel(this,allGamesUnit,serviceNameLabel,prefixText,serviceName,1651,0);
							addSlot(svcText);	
						}
					}					
				}
			}
			// Store item slots for unit 1612 are added only when a purchase manager exists.
			if (moreGamesUnit2!=null) {
				addItemFor(removeAdsButton,moreGamesUnit2,0,"remove_adverts");
				addItemFor(skeletonKeyButton,moreGamesUnit2,0,"skeleton_key_levelset");
				addItemFor(stereoButton,moreGamesUnit2,0,"stereoscopic_3d");
			}
		}
		// add slots for levelsets
		String[] levelSetKeys=StringUtils.readAll(renderer,1869951024,0);
		// Each level set key gets an AdvertValueAd whose value is its index i, which
		// SceneEventFactory case 1656 hands to ItemScene.createForIndex; this happens only when
		// tile group 597 exists.
		if (levelSetKeys!=null && scene.getListScene().getTileGroup(597,0)!=null) {
			int levelSetCount=levelSetKeys.length;
			int[] slotIds=new int[levelSetCount];
			for (int i=0;i<levelSetCount;i++) {
				slotIds[i]=allocateId();
				AdvertValueAd valueAd=new AdvertValueAd(this,moreGamesUnit2,slotIds[i],1656,0,i);
				addSlot(valueAd);
			}
			// Assigned only after all slots exist, so indexFor sees either null or the full
			// set.
			extraButtonIds=slotIds;
		}
		
		// These two slots are what indexFor returns directly for formats 1611 and 1610.
		if (moreGamesUnit1!=null) {
			AdvertSlot slot1=new AdvertSlot(this,moreGamesUnit1,levelSetPromptButton,1658,0);
			addSlot(slot1);				
		}
		if (moreGamesUnit0!=null) {
			AdvertSlot slot1=new AdvertSlot(this,moreGamesUnit0,levelSetLockedButton,1659,0);
			addSlot(slot1);				
		}

	}
	
	/**
	 * Adds an image slot to unit 1613 for the named service, skipped when the service is absent or
	 * its settings subtype is -1; SceneEventFactory case 1660 uses that subtype as the block slot
	 * key.
	 */
	private void addPurchaseButton(int id, String serviceName) {
		ServiceBase service=scene.getServices().findItemByName(serviceName);
		if (service!=null && service.getSettingsSubtype()!=-1) {
			AdUnit allGamesUnit=findUnit(1613);
			addSlot(new AdvertImageAd(this,allGamesUnit,id,service,1660,0));
		}
	}
	
	/**
	 * count is an end index, not a length: (2, 5) adds slots for keys 2, 3 and 4, each under a
	 * fresh id.
	 */
	protected void addLevelSetKeys(AdUnit unit, int startIndex, int count) {
		for (int i=startIndex;i<count;i++) {
			// create a slot for each levelset key
			String key=StoreProducts.indexedId("levelset_key_open",i);
			addItemFor(allocateId(),unit,0,key);
		}
	}

	/**
	 * Returns the slot id or KIND constant to show, or -1 for none. Pending engine events run
	 * before the purchase state is read. Format 1613 yields KIND_D for view 521 with the settings
	 * screen disabled, after removing the five 1613 labels, KIND_B for view 556, otherwise -1;
	 * formats 1611 and 1610 always map to their single slots.
	 */
	@Override
	protected int indexFor(AdDescriptor expectedDetails) {
		PurchaseManager purchaseManager=getAdvertConfig();
		scene.runPendingEvents();
		boolean purchaseInProgress=purchaseManager!=null && purchaseManager.isActive();

		int detailsView=expectedDetails.width;
		int kind=expectedDetails.format;
		int adId=-1;
		if (kind==1613) {			
			if (isSettingsScreenHidden(detailsView)) {
				removeAd(googleButton);
				removeAd(amazonButton);
				removeAd(facebookButton);
				removeAd(twitterButton);
				removeAd(moreGamesButton);
				adId=KIND_D;
			}
			else if (detailsView!=552 && detailsView==556) {
				adId=KIND_B;
			}
		}
		else if (kind==1612) {
			AppScreen screen=expectedDetails.getAd();
			boolean showing=screen!=null && screen.isFullScreen();
			// Format 1612 does nothing while the descriptor's screen is full screen, returning -1.
			if (!showing) {
				// shouldShowMoreGamesPrompt is only asked while the footer slot still exists; once
				// it says yes, that slot is removed.
				if (getAdAt(serviceButton)!=null && shouldShowMoreGamesPrompt(getGameState().getEngine())) {
					removeAd(serviceButton);
				}
				
				// With a purchase active, the stereo slot id can win; otherwise the result becomes
				// KIND_A.
				if (purchaseInProgress) {
					adId=resolveLevelSetTarget(expectedDetails);
					if (adId==-1) {
						adId=KIND_A;
					}
				}
				// All level set value slots are removed whenever they were built, and -1 turns
				// into KIND_A; so with no active purchase but level set slots present the answer
				// is KIND_A.
				if (extraButtonIds!=null) {
					int slotCount=extraButtonIds.length;
					for (int i=0;i<slotCount;i++) {
						removeAd(extraButtonIds[i]);						
					}
					if (adId==-1) {
						adId=KIND_A;
					}
					
				}
			}
		}		
		else if (kind==1611) {
			adId=levelSetPromptButton;
		}
		else if (kind==1610) {
			adId=levelSetLockedButton;
		}

		return adId;
	}
	
	/**
	 * Sort out what levelset button (if any) to display or resolve a stereo 3D config prompt. 
	 * @param expectedDetails
	 * @return the stereo button id or -1
	 */
	protected int resolveLevelSetTarget(AdDescriptor expectedDetails) {
		// Only the stereo check can give a result; the rest only prunes slots. Nothing else runs
		// when the stereo id is returned, and the level set pass is skipped for view 540.
		AdUnit levelsetUnit=findUnit(1612);
	
		int adId=checkStereoSetting(stereoButton);
		if (adId==-1) {
			removeIfStale(removeAdsButton);
			if (expectedDetails.width!=540) {
				SaveGame save=getGameState().getCurrentLevel();
				if (save instanceof Campaign) {
					Campaign campaign=(Campaign)save;
					int count=campaign.getLevelSetCount();
					StatsCollector s=new StatsCollector(null);
					int unlockedLevelSets=0;
					
					// Stats are gathered over all level sets before the loop, so totalSpan is the
					// campaign-wide figure compared with each set's depth.
					campaign.collectStats(s, 0, count);
					for (int i=0;i<count;i++) {
						ElementGroup set=campaign.getLevelSet(i);
						if (set.isFirstCompleted()) {
							AdvertItemAd itemAd=(AdvertItemAd)findSlot(levelsetUnit, StoreProducts.indexedId("levelset_key_open",i));
							// only the first unlocked level set is checked against the completion ratio
							if (itemAd!=null && !itemAd.getItem().isOwned()) {								
								if (unlockedLevelSets==0) {
									int threshold=set.getDepth();
									// A depth of 0 is skipped, which also avoids dividing by zero,
									// and a span already at or above the depth is not checked.
									// Depth 10, span 6 gives 0.6, which passes the default 0.5.
									if (threshold!=0 && s.totalSpan<threshold) {
										float ratio=(float)s.totalSpan/threshold;
										if (ratio>=completionRatio) {
											removeIfStale(itemAd.getKind());
										}								
									}
								}
							}							
							// Every set whose first entry is completed is counted, owned or not;
							// one such set is enough to send the skeleton key slot through
							// removeIfStale.
							unlockedLevelSets++;
						}
					}
					if (unlockedLevelSets>0) {
						removeIfStale(skeletonKeyButton);
					}
				}				
			}
		}
		return adId;
	}	

	/**
	 * Returns adId when the stereo 3D prompt applies to the current level, else -1. 
	 */
	protected int checkStereoSetting(int adId) {
		BaseGameScreen state=(BaseGameScreen)scene.getBaseScene();
		PropertySet global=state.getOptions();
		if (global.getBoolean("STEREO_3D_ENABLED")) {
			PurchaseManager purchaseManager=getAdvertConfig();
			if (purchaseManager!=null) {
				Product product=purchaseManager.getProductTable().findProduct("stereoscopic_3d");
				if (product!=null && !product.isOwned()) {
					RenderPass pass=scene.getRenderPass();
					if (pass!=null) {
						if (pass.isStereoEnabled()) {
							Campaign campaign=(Campaign)state.getCurrentLevel();
							int maxIndex=campaign.getMaxSlots();
							int purchaseStage=product.getPurchaseId()+1;
							if (maxIndex==purchaseStage) {
								if (campaign.getCurrentLevelSetIndex()==0) {
									if (campaign.getCurrentLevelIndex()==purchaseStage) {
										return adId;
									}
								}
							}
							else if (maxIndex>purchaseStage) {
								removeAd(adId);
							}
						}
					}					
				}					
			}
		}
		return -1;
	}
	
	/**
	 * True for view 521 when the settings screen is disabled. 
	 * @param expectedId
	 */
	protected boolean isSettingsScreenHidden(int expectedId) {
		if (expectedId!=521) {
			return false;
		}
		return !getGameState().getOptions().getBoolean("SETTINGS_SCREEN_ENABLED");
	}	
	
	/**
	 * A missing NUM_GAME_WORLDS_FINISHED counts as 0, so the check fails unless unlockThreshold is
	 * 0 or less.
	 */
	protected boolean hasFinishedEnoughWorlds(GameEngine scene) {
		PropertySet props=scene.getBaseScene().getController().getProperties();
		int finishedWorlds=props.getIntOr("NUM_GAME_WORLDS_FINISHED", 0);
		return finishedWorlds>=unlockThreshold;
	}
	
	/**
	 * Needs a non-null footer and enough finished worlds before the timed rules in
	 * MoreGamesPromptRules are consulted with the more games keys.
	 */
	protected boolean shouldShowMoreGamesPrompt(GameEngine scene) {
		String hint=scene.getStoreLookup().getFooter();
		if (hint!=null) {
			if (hasFinishedEnoughWorlds(scene)) {
				return MoreGamesPromptRules.shouldShowPrompt(scene, "MoreGamesStatus", "MoreGamesPromptTimeLast", "MORE_GAMES_PROMPT_LATER_DURATION", "MORE_GAMES_PROMPT_DONE_DURATION", "MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED");
			}
		}
		return false;
	}
}
