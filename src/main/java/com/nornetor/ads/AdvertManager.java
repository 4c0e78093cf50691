package com.nornetor.ads;

import com.nornetor.arrays.ArrayFactory;
import com.nornetor.arrays.FloatArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.math.MathUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.inapp.Product;
import com.nornetor.inapp.ProductStore;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.inapp.TransactionOffer;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.DisposeUtil;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankVisitor;
import com.nornetor.d.resource.ResourceUtil;

/**
 * Holds advert slots and controls which adverts display.
 * Filters out adverts based on visibility flags. 
 */
public class AdvertManager extends FlagHolder implements ResourceBankVisitor, Disposable, 
IntListener, PurchaseListener 
{
	/**
	 * The factory makes the backing array an AdManager array, so every element cast below holds.
	 */
	private ObjectArray advertPool=new ObjectArray(2, 2, new ArrayFactory()
	{	public Object[] newArray(@SuppressWarnings("hiding") int size)
		{	return new AdManager[size];
		}});
	private ObjectArray filters=new ObjectArray(4, 8);
	/**
	 * Index i holds kind 1610+i, matching the loop in selectAdverts.
	 */
	private AdvertSlot[] selectedSlots=new AdvertSlot[4];
	private AdvertView[] displayedSlots=new AdvertView[4];
	private ObjectArray listeners=new ObjectArray(0, 4);
	private ObjectArray blockedObjects=new ObjectArray(2, 2);
	private final GameEngine context;

	public AdvertManager(GameEngine c)
	{	context=c;
		final PurchaseManager purchases=c.getPurchases();
		if (purchases!=null)
		{	purchases.addListener(this);
			// The rewarded video offer is blocked at construction, so isNoneBlocked returns false
			// while that offer exists.
			final TransactionOffer video=(TransactionOffer)
				purchases.getProductTable().findOffer("REWARDED_VIDEO");
			if (video!=null)
			{	blockObject(video);
			}
		}
		// Always installed, so full-screen adverts are filtered once a no-adverts product is done.
		addFilter(new AdvertFilter(this));
	}
	@Override
	public void dispose()
	{	DisposeUtil.disposeAll(advertPool);
	}

	public final GameEngine getContext()
	{	return context;
	}
			
	public void refresh()
	{	refreshSlots();
	}
	
	/**
	 * Marks the ad managers ready, skipping those flagged 64 while adverts are suppressed.
	 */
	public void pauseAdverts()
	{	final boolean no_adverts=shouldSuppressAdverts();
		for (int i=0, n=advertPool.getSize();i<n;++i)
		{	final AdManager a=(AdManager)advertPool.elementAt(i);
			if (no_adverts&&a.hasFlag(64))
			{	continue;
			}
			a.markReady();
		}
	}
		
	/**
	 * Starts the ad managers flagged 256.
	 */
	public void startAdverts()
	{	for (int i=0, n=advertPool.getSize();i<n;++i)
		{	final AdManager a=(AdManager)advertPool.elementAt(i);
			if (a.hasFlag(256))
			{	a.onStart();
			}
		}
	}

	/**
	 * Stops the ad managers flagged 256.
	 */
	public void stopAdverts()
	{	for (int i=0, n=advertPool.getSize();i<n;++i)
		{	final AdManager a=(AdManager)advertPool.elementAt(i);
			if (a.hasFlag(256))
			{	a.onStop();
			}
		}
	}


	/**
	 * Resets the ad managers flagged 256.
	 */
	public void destroyAdverts()
	{	for (int i=0, n=advertPool.getSize();i<n;++i)
		{	final AdManager a=(AdManager)advertPool.elementAt(i);
			if (a.hasFlag(256))
			{	a.onReset();
			}
		}
	}
	
	public final boolean shouldSuppressAdverts()
	{	final PurchaseManager pm=context.getPurchases();
		if (pm!=null)
		{	final ProductStore ps=pm.getProductTable();
			final Product noads=ps.findProduct("remove_adverts");
			final Product sub=ps.findProduct("app_basic");
			// && binds tighter than ||, so either completed product alone suppresses adverts.
			if (noads!=null&&noads.isDone()||sub!=null&&sub.isDone())
			{	return true;
			}
		}
		return false;
	}
	
	/**
	 * @return whether at least one advert is ready to show.
	 */
	public boolean hasReadyAdvert()
	{	for (int i=0, n=advertPool.getSize();i<n;++i)
		{	final AdManager slot=(AdManager)advertPool.elementAt(i);
			if (slot.hasFlag(256)&&slot.isDone())
			{	return true;
			}
		}
		return false;
	}

	/**
	 * Adds advert slot to this scene manager. Slot is not necessarily shown immediately.
	 * @param slot
	 */
	public void addSlot(AdManager slot)
	{	advertPool.add(slot);
		slot.setOwner(this);
	}
	
	private void selectAdverts(AppScreen e, boolean resume)
	{	boolean static_ad_showing=false;
		for (int i=0;i<4;++i)
		{	final int kind=1610+i;
			final boolean is_static=AdUtil.isInterstitialOrVideo(kind);
			AdvertSlot next;
			// At most one interstitial or video kind is selected per pass, with the lowest index
			// winning; banner kinds are unaffected.
			if (static_ad_showing&&is_static)
			{	next=null;
			}
			else
			{	next=findAdvert(kind, e, resume);
				if (next!=null)
				{	if (is_static)
					{	static_ad_showing=true;
					}
				}
			}
			selectedSlots[i]=next;
		}
	}
	
	public void loadAdverts(AppScreen e)
	{	selectAdverts(e, false);
	}
	/**
	 * Selects adverts for the screen and creates views for them.
	 * @param e
	 */
	public void showAdverts(AppScreen e)
	{	selectAdverts(e, true);
		// While the screen is closing, selectedSlots keep their values and no views are created.
		if (!e.getCurrentView().isClosing())
		{	for (int i=0;i<4;++i)
			{	if (selectedSlots[i]!=null)
				{	displayedSlots[i]=createAdvertView(e, selectedSlots[i]);
					selectedSlots[i]=null;
				}
			}
		}
	}

	/**
	 * Releases the displayed advert views.
	 * @param e
	 */
	public void releaseAdverts(AppScreen e)
	{	for (int i=0;i<4;++i)
		{	@SuppressWarnings("hiding") final AdvertView av=displayedSlots[i];
			if (av!=null)
			{	av.getManager().canDispatchEvent(e, av);
				av.dispose();
				displayedSlots[i]=null;
			}
		}
	}
	
	/**
	 * Whether an advert would be selected for the kind and size.
	 */
	public boolean tryShowAdvert(int kind, int width, int height)
	{	final BaseScene stage=getContext().getBaseScene();
		// With a null owner the rules see no screen, and selectAdvert with show false dispatches
		// nothing to the rules.
		final AdDescriptor desc=new AdDescriptor(kind, null, width, height, stage.getCurrentSceneId(), stage.getCurrentSceneVersion());
		return selectAdvert(desc, false)!=null;
	}
	
	private AdvertSlot findAdvertFor(int kind, AppScreen owner, int width, int height, boolean show)
	{	final BaseScene stage=getContext().getBaseScene();
		final AdDescriptor desc=new AdDescriptor(kind, owner, width, height, stage.getCurrentSceneId(), stage.getCurrentSceneVersion());
		return selectAdvert(desc, show);
	}
	
	/**
	 * Choose a slot (and correspondig ad unit), applying rules if necessary.
	 * @param kind
	 * @param owner
	 * @return Slot or null.
	 */
	private AdvertSlot findAdvert(int kind, AppScreen owner, boolean show)
	{	final com.nornetor.d.al.animation.BaseScene e=owner.getCurrentView();
		return findAdvertFor(kind, owner, e.getX(), e.getY(), show);
	}
	
	/**
	 * The main selection method.
 	 * @param desc
	 * @return Selected advert from among those passing the rules, or null if no advert is selected.
	 */
	private AdvertSlot selectAdvert(AdDescriptor desc, boolean show)
	{	AdvertSlot result=null;
		final int n_slots=advertPool.getSize();
		if (n_slots>0)
		{	final ObjectArray candidates=new ObjectArray(n_slots, n_slots);
			FloatArray probs=new FloatArray(n_slots, n_slots);
			final ObjectArray filters=this.filters;
			final int[] n_mf=new int[1];
			final float[] prob=new float[1];
			@SuppressWarnings("hiding") int max_filter=0; 
			int n_matched=0;
			int n_events=0;
			
			for (int i=0;i<n_slots;++i)
			{	final AdManager m=(AdManager)advertPool.elementAt(i);
				// Managers with tag 0 are skipped, and rules run before selectBest. Tags are set
				// by setSlotState.
				if (m.getTag()==0||(filters!=null&&!AdRule.acceptsAll(filters, desc, m)))
				{	continue;
				}
				final AdvertSlot slot=m.selectBest(desc, n_mf, prob);
				final int filter_map=n_mf[0];
				// -1 means the manager did not match. A match with no slot counts toward the
				// failure log. A higher filter_map replaces all candidates, an equal one joins
				// them, and a lower one is ignored: maps 2, 3 and 3 leave two candidates.
				if (filter_map!=-1)
				{	++n_matched;
					if (slot==null)
					{	++n_events;
					}
					else if (filter_map>max_filter)
					{	candidates.clear();
						// probs is rebuilt together with the candidate list so that the weights
						// stay aligned with the candidates.
						probs=new FloatArray(n_slots, n_slots);
						candidates.add(slot);
						probs.add(prob[0]);
						max_filter=filter_map;
					}
					else if (filter_map==max_filter)
					{	candidates.add(slot);
						probs.add(prob[0]);
					}
				}
			}
			
			final int n=candidates.getSize();
			if (n>0)
			{	if (n==1)
				{	result=(AdvertSlot)candidates.firstElement();
				}
				else
				{	probs.trimToSize();
					result=(AdvertSlot)candidates.elementAt(MathUtil.pickByWeight(probs.getArray()));
				}
			}
			else if (n_matched>0)
			{	if (AdUtil.isInterstitialOrVideo(desc.format)&&show)
				{	getContext().getAppTracker().trackEventWithValue(
						"Adverts", "getAdvert FAIL", desc.describe(
						(AdManager)advertPool.firstElement()), n_events);
				}
			}
			// Rules receive the result even when it is null, but only on showing requests.
			if (filters!=null&&show)
			{	AdRule.dispatchAll(filters, desc, result);
			}
		}
		return result;
	}

	/**
	 * Add a rule that adverts must pass.
	 */
	public void addFilter(AdRule rule)
	{	filters.add(rule);
	}

	public void addVisibilityListener(@SuppressWarnings("hiding") VisibilityListener listener)
	{	if (!listeners.contains(listener))
		{	listeners.add(listener);
		}
	}

	void onSlotChanged(@SuppressWarnings("unused") AdManager slot, @SuppressWarnings("unused") AdUnit unit, boolean isTop)
	{	for (int i=0, n=this.listeners.getSize();i<n;++i)
		{	((VisibilityListener)this.listeners.elementAt(i)).onVisibilityChanged(isTop);
		}
	}

	protected void refreshSlots()
	{	for (int i=0, n=advertPool.getSize();i<n;++i)
		{	((AdManager)advertPool.elementAt(i)).updateAll();
		}
		// An unknown status (0) falls back to the context's extra flags. With no active slots,
		// flags 3 clears both visibility flags.
		final int status=getAdvertPrivacyStatus();
		setAdvertState(status==0 ? getContext().getExtraFlags() : status, 
				getActiveSlots()==null ? 3 : 1);
	}
	
	/**
	 * Returns the advert privacy status: 1 while flag 4 is set, otherwise the stored status.
	 * @see AdUtil#parsePrivacyStatus(String)
	 */
	public final int getAdvertPrivacyStatus()
	{	if (hasAnyFlag(4))
		{	return 1;
		}
		return AdUtil.parsePrivacyStatus(getContext().getConfigValue("AdvertPrivacyStatus"));
	}

	/**
	 * Called when the slots reset or when ad visibility changes.
	 * @param status privacy status, 0 if not yet known
	 * @param flags bit 1 shows adverts when the status is unknown, bit 2 hides them
	 */
	public void setAdvertState(int status, int flags)
	{	
		boolean is_non_personalized=(flags&2)==0;
		// Flag 4 forces status 1 and clears both visibility flags below.
		if (hasAnyFlag(4))
		{	status=1;
			is_non_personalized=false;
		}
		// An unknown status without bit 1 sets slot state 2 and leaves visibility unchanged.
		if (status==0)
		{	if ((flags&1)!=0)
			{	setVisibility(is_non_personalized, is_non_personalized);
			}
			else
			{	setSlotState(2);
			}
		}
		else
		{	setVisibility(is_non_personalized, false);
			setSlotState(status);
		}
	}

	protected void setSlotState(int status)
	{	for (int i=0, n=advertPool.getSize();i<n;++i)
		{	final AdManager a=(AdManager)advertPool.elementAt(i);
			// The tag is written only when it differs.
			if (a.getTag()!=status)
			{	a.setTag(status);
			}
		}
	}

	/**
	 * Sets the state of all slots, forced to 1 while flag 4 is set.
	 * @param currentStatus Requested slot state.
	 * @return The state that was set.
	 */
	public int updateState(int currentStatus)
	{	if (hasAnyFlag(4))
		{	currentStatus=1;
		}
		setSlotState(currentStatus);
		return currentStatus;
	}
	
	public void setVisibility(boolean banner, boolean fullscreen)
	{	setFlag(1, banner);
		setFlag(2, fullscreen);
	}
	
	/**
	 * Clears both visibility flags and sets flag 4, which disables advert requests.
	 */
	public final void reset()
	{	setVisibility(false, false);
		// With flag 4 set, getAdvertPrivacyStatus returns 1, and setAdvertState and updateState
		// force state 1.
		addFlags(4);
	}

	public final boolean isBannerActive()
	{	return hasAnyFlag(1);
	}

	public final boolean isInterstitialActive()
	{	return hasAnyFlag(2);
	}

	protected ObjectArray getActiveSlots()
	{	final int n_slots=advertPool.getSize();
		final ObjectArray active=new ObjectArray(n_slots, 0);
		FlagUtils.countFlagged(advertPool, 64, 1, 
				0, n_slots, active);
		// Returns null rather than an empty array, because refreshSlots tests for null.
		return active.getSize()==0 ? null : active;
	}
	
	/**
	 * Returns the names of the active slots for analytics.
	 * @return Slot names, null if all slots are inactive.
	 */
	public String[] getActiveSlotNames()
	{	final ObjectArray active=getActiveSlots();
		if (active!=null)
		{	final int n_active=active.getSize();
			if (n_active>0)
			{	final String[] inst_names=new String[n_active];
				for (int i=0;i<n_active;++i)
				{	inst_names[i]=((AdManager)active.elementAt(i)).getName();
				}
				return inst_names;
			}
		}
		return null;
	}
	
	/**
	 * If the passed argument is already in {@link #blockedObjects} then there is no effect.
	 * @param product
	 */
	public void blockObject(Object product)
	{	if (!blockedObjects.contains(product))
		{	blockedObjects.add(product);
		}
	}

	/**
	 * @param product
	 */
	public void unblockObject(Object product)
	{	if (blockedObjects.contains(product))
		{	blockedObjects.remove(product);
		}
	}

	/**
	 * Whether any objects are blocked. 
	 * @return Whether there are no objects in {@link #blockedObjects}
	 */
	public final boolean isNoneBlocked()
	{	return blockedObjects.getSize()==0;
	}

	@Override
	public void onPurchaseEvent(PurchaseEvent e)
	{}

	/**
	 * Passes the screen and data to all slots.
	 * @param e
	 * @param data
	 */
	public void updateViews(AppScreen e, PairSet data)
	{	for (int i=0, n=advertPool.getSize();i<n;++i)
		{	final AdManager a=(AdManager)advertPool.elementAt(i);
			a.updateUnits(e, data);
		}
	}
	
	/**
	 * When a resource bank changes, notify all slots.
	 */
	@Override
	public void onBankChanged(ResourceBank bank)
	{	ResourceUtil.runEach(bank, advertPool);
	}
	
	@Override
	public void visit(ResourceBank bank, AppScreen e)
	{	ResourceUtil.notifyEach(bank, advertPool, e);
	}
	/**
	 * Passes the value on to all slots.
	 */
	@Override
	public void transformFromIndex(int targetIdx)
	{	for (int i=0, n=advertPool.getSize();i<n;++i)
		{	AdManager a=(AdManager)advertPool.elementAt(i);
			a.transformFromIndex(targetIdx);
		}
	}

	public final boolean hasBannerView()
	{	for (int i=0;i<4;++i)
		{	if (displayedSlots[i]!=null&&displayedSlots[i].getManager().hasListeners())
			{	return true;
			}
		}
		return false;
	}
	public final boolean hasInterstitialView()
	{	for (int i=0;i<4;++i)
		{	if (displayedSlots[i]!=null&&displayedSlots[i].getManager().hasActiveUnit())
			{	return true;
			}
		}
		return false;
	}
	
	private AdvertView createAdvertView(AppScreen e, AdvertSlot slot)
	{	final AdvertView av=slot.getPlacement().resolveEvent(e, slot);
		if (av!=null)
		{	@SuppressWarnings("hiding") final AdManager a=slot.getManager();
			// Only when the manager accepts the event does an interstitial or video kind, with
			// manager flag 512, set screen flags 3 and 4.
			if (a.dispatchEvent(e, av))
			{	final int kind=slot.getKind();
				if (AdUtil.isInterstitialOrVideo(kind)&&a.hasFlag(512))
				{	e.addFlagsAt(3, 4);
				}
			}
		}
		return av;
	}
}
