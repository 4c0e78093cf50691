/*
 * Abstract launcher actor that keeps queued ammo as children of a hidden container in child slot
 * 1. Subclasses supply the mount through attachAmmo and getCurrentAmmo, and ammo moves onto it one
 * at a time before being fired into the physics layer. setLaunchTypes builds the queue, selectType
 * and selectAmmo swap ammo between queue and mount, and launch detaches the mounted ammo, gives it
 * a velocity and schedules the next load. States 100 and 101 drive loading: entering 101 reselects
 * the last chosen type, and onKindSet pushes an idle launcher back to loading while queued ammo
 * remains. Each load, unload and launch is reported to the BattleScene, and to the ammo itself
 * when it is a LaunchListener.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.arrays.IntRange;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.actor.BaseBody;
import com.nornetor.actor.PathEmitter;
import com.nornetor.actor.SpriteEffect;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.listeners.ObjectArrayUtil;

public abstract class Launcher extends TargetActor {
	/**
	 * Type and level of the ammo last chosen, or -1 when none is chosen. reselect replays them
	 * after a reload.
	 */
	private int launchType = -1;
	private int launchLevel = -1;
	/**
	 * Scratch vector reused by launch to hold direction times speed before the vector is handed to
	 * the ammo's controller.
	 */
	private Vector3 launchVelocity = new Vector3();
	private final int slotCount;
	private PairSet launchTypeSet;
	private int launchCount;
	private int mode;
	private float angle;
	
	public Launcher(Launcher source) {
		super(source);
		slotCount = source.slotCount;
		launchTypeSet = (PairSet)ObjectArrayUtil.copy(source.launchTypeSet);
		launchType = source.launchType;
		launchLevel = source.launchLevel;
		launchCount = source.launchCount;
		mode = source.mode;
		angle = source.angle;
		launchVelocity = new Vector3(source.launchVelocity);
	}
	
	public Launcher(SpriteLayerBase model, int configID, int typeOf,
			SpriteState frame) {
		super(model, configID, typeOf, frame, null);
		// The slot count comes from the body's ms-per-tick value and is final. setMode and
		// isPrimary both derive buffer sizes from it.
		slotCount = this.getBody().getMsPerTick();
		// The default angle scales with unit size; for example, a unit size of 1.5 gives 78.
		setAngle(52 * getBody().getUnitSize());
		setMode(0);
	}
	
	public void setAngle(float angle) {
		this.angle = angle;
	}
	
	public final float getAngle() {
		return angle;
	}
	
	public final RibbonEmitter getLaunchInfo() {
		return (RibbonEmitter)getBody().findCandidate(20016, 0, true);
	}
	
	public void setMode(int largeOrSmall) {
		// Only 1 selects the large buffer size; every other value falls to the small size.
		if (largeOrSmall == 1)
			mode = RibbonEmitter.largeBufferSize(slotCount);
		else 
			mode = RibbonEmitter.smallBufferSize(slotCount);
	}
	
	public final int isPrimary() {
		// Returns 1 when mode equals the large buffer size for this slot count, and 0 otherwise.
		return mode == RibbonEmitter.largeBufferSize(slotCount) ? 1 : 0; 
	}
	
	final int getMode() {
		return mode;
	}
	
	protected final SceneNode getLaunchSlots() {
		return getChild(1);
	}
	
	protected SpriteEffect getAmmoStrategy() {
		return (SpriteEffect)getBody().findCandidate(20014, 0, false);
	}
	
	public abstract TargetActor getCurrentAmmo();
	protected abstract TargetActor attachAmmo(TargetActor ammo);
	public abstract void setActive(boolean enable);
	
	public abstract boolean isReady();

	public void setLaunchTypes(PairSet types) {
		SceneNode container = this.getLaunchSlots();
		SceneNode node;
		if (container == null) {
			// hidden container holding the ammo that waits to be loaded
			container = this.getStage().createNode(0, 16, true);
			container.addFlagsAt(2, 128);
			container.setVisible(false);
			setChild(1, container);
		}
		// Old queued ammo is detached before new ammo is built, so the queue holds exactly the
		// pairs of the new set. A null set leaves it empty.
		container.detachChildren();
		if (types == null)
			this.launchTypeSet = null;
		else {
			int count = types.getCount();
			for (int i = 0; i < count; i++) {
				// The first value of each pair is passed as the level and the second as the type,
				// matching createAmmo's parameter order.
				node = createAmmo(types.firstOf(i), types.secondOf(i));
				getLaunchSlots().addChild(node);
			}
			// The launcher keeps the result of types.copy(), not the caller's set.
			launchTypeSet = (PairSet)types.copy();
		}
	}
	
	protected TargetActor createAmmo(int level, int type) {
		TargetActor ammo = getTitle().createAv(level, type);
		BattleScene game = (BattleScene)getBody();
		PathEmitter source = new PathEmitter(3);
		SpriteEffect effect = getAmmoStrategy();
		float d;
		source.setSelector(new IntRange(0));
		source.setSystem(effect);
		// Readied for the size query, as SceneRowBase does: a frame cut from a sheet may have no
		// layout grid of its own.
		effect.getPart(0).prepare();
		// The emitter's scale is centred on the part's width. A width of 40 gives xOffset 20 and a
		// scale of (20, 0, 20).
		d = effect.getPart(0).getWidth();
		float xOffset = d / 2;
		source.setScale(xOffset, 0, d - xOffset);
		// Spacing follows the scene's unit size, e.g. a unit size of 1.5 gives 7.5.
		source.setStep(game.getUnitSize() * 5.0f);
		source.setActive(false);
		ammo.addAttachment(source);
		// Layout and physics sorting happen only when the scene has observers.
		if (game.hasObservers()) {
			LayoutUtil.arrangeNodeChildren(ammo, Integer.MAX_VALUE, null, 1, "Ammo");
			game.sortPhysicsLayer(ammo);
		}
		return ammo;
	}
	
	public final TargetActor getAmmoAt(int index) {
		// When the slot at index holds no ammo, the mounted ammo stands in. With two queued and
		// one mounted, countAmmo is 3 and a lookup past the queue can return the mounted one.
		TargetActor ammo = (TargetActor)getLaunchSlots().getChild(index);
		if (ammo == null)
			ammo = getCurrentAmmo();
		return ammo;
	}
	
	public final int countAmmo() {
		SceneNode launchInfo = getLaunchSlots();
		int ammoCount = 0;
		// Counts queued ammo, plus one when ammo is mounted. A launcher with no container yet and
		// nothing mounted reports 0.
		if (launchInfo != null)
			ammoCount += launchInfo.getChildCount();
		if (getCurrentAmmo() != null)
			ammoCount++;
		return ammoCount;
	}
	
	public TargetActor loadAmmo(int level, int type) {
		TargetActor ammo = createAmmo(level, type);
		// Adds the new ammo to the queue only. It stays unmounted until selectType or selectAmmo
		// moves it.
		getLaunchSlots().addChild(ammo);
		((BattleScene)getBody()).onAmmoSelected(this, ammo);
		return ammo;
	}
	
	public void scheduleLoad() {
		this.setState(100);
	}
	
	protected void scheduleReload() {
		setState(100);
	}
	
	protected final void reselect() {
		selectType(launchType, launchLevel);
	}
			
	protected final int getFreeSlot() {
		// The first null child is the gap that selectAmmo leaves when it takes ammo out of the
		// queue. unloadAmmo refills that gap and launch removes it.
		return getLaunchSlots().getChildList().indexOf(null);
	}
	
	public void unloadAmmo() {
		// attachAmmo(null) empties the mount and returns what was mounted, which is then returned
		// to the queue's gap.
		TargetActor ammo = attachAmmo(null);
		if (ammo instanceof LaunchListener)
			((LaunchListener)ammo).onLoaded(this, ammo, false);
		((BattleScene)getBody()).onUnloaded(this, ammo, false);
		int slot = getFreeSlot();
		ammo.getValidTransform().push();
		getLaunchSlots().setChild(slot, ammo);
	}
	
	protected void selectAmmo(int index) {
		TargetActor currentAmmo;
		if (getCurrentAmmo() != null)
			unloadAmmo();
		if (index == -1)
			currentAmmo = null;
		else
			currentAmmo = (TargetActor)getLaunchSlots().setChild(index, null);
		attachAmmo(currentAmmo);
		if (currentAmmo instanceof LaunchListener)
			((LaunchListener)currentAmmo).onLoaded(this, currentAmmo, true);
		((BattleScene)getBody()).onLoaded(this, currentAmmo, true);
	}
	
	public boolean selectType(int launchType, int launchLevel) {
		int selectedIndex;
		boolean found = false;
		
		SceneNode launchInfo = getLaunchSlots();
		if (launchType != -1) {
			// The queue is searched for a child matching the type and level. On a match both
			// fields are stored before the ammo is mounted.
			selectedIndex = GridUtil.indexOfMatch(launchInfo.getChildList(), false, launchType, launchLevel);
			if (found = (selectedIndex != -1)) {
				this.launchType = launchType;
				this.launchLevel = launchLevel;
				selectAmmo(selectedIndex);		
			}
		}
		// With no match, or with type -1, the launcher falls back to slot 0 and adopts that ammo's
		// x and y as its type and level, so reselect repeats this choice.
		if (!found) {
			this.launchType = -1;
			this.launchLevel = -1;
			selectAmmo(0);
			TargetActor ammo = getCurrentAmmo();
			if (ammo != null) {
				this.launchType = ammo.getX();
				this.launchLevel = ammo.getY();
			}
		}
		return found;
	}
	
	public final int getLaunchCount() {
		return launchCount;
	}
	
	public final PairSet getLaunchTypes() {
		return launchTypeSet;
	}
	
	public final PairSet getLoadedTypes() {
		int ammoCount = countAmmo();
		if (ammoCount == 0)
			return null;
		PairSet loadedTypes = new PairSet(ammoCount);
		TargetActor ammo;
		for (int i = 0; i < ammoCount; i++) {
			ammo = getAmmoAt(i);
			loadedTypes.add(ammo.getX(), ammo.getY());
		}
		return loadedTypes;
	}
	
	public abstract int getAmmoState();
	
	public void clearAmmo() {
		unloadAmmo();
		reselect();
	}
	
	public void clearIfLoaded() {
		if (isReady())
			clearAmmo();
	}
	
	public final TargetActor launch(Vector3 position, Vector3 direction, float speed) {
		TargetActor ammo;
		int slot;
		ammo = attachAmmo(null);
		
		slot = getFreeSlot();
		// After attachAmmo(null) the launched ammo's gap is removed for good (removeChildAt with
		// true), so the queue shrinks by one.
		getLaunchSlots().removeChildAt(slot, true);
		BattleScene game = (BattleScene)getBody();
		Controller2 controller = ammo.getFilter();
		controller.addFlags(1);
		game.attach(game.getPhysicsLayer(), ammo);
		ammo.getValidTransform().setPositionVector(position);
		// The velocity is direction times speed. Direction (1, 0, 0) at speed 10 gives (10, 0, 0)
		// as the controller's origin.
		launchVelocity.set(direction);
		launchVelocity.scale(speed);
		controller.setOrigin(launchVelocity);
		launchCount++;
		getAmmoStrategy().clear();
		if (ammo instanceof LaunchListener)
			((LaunchListener)ammo).onLaunched(this, ammo, direction, speed);
		game.onLaunched(this, ammo, direction, speed);
		getAttachedSlot().requestDefault(1);
		// Only the count after removal matters here: remaining ammo schedules a reload, and an
		// empty launcher drops to state 0.
		if (countAmmo() > 0)
			scheduleReload();
		else
			this.setState(0);
		return ammo;
	}
	
	/**
	 * Every element of listeners must implement LaunchListener, because each one is cast without a
	 * check.
	 */
	public void notifyUnloaded(TargetActor ammo, ObjectArray listeners, boolean automatic) {
		int count = listeners.getSize();
		for (int i = 0; i < count; i++)
			((LaunchListener)listeners.elementAt(i)).onUnloaded(this, ammo, automatic);
	}
	
	public void notifyLoaded(TargetActor ammo, ObjectArray listeners, boolean automatic) {
		int count = listeners.getSize();
		for (int i = 0; i < count; i++)
			((LaunchListener)listeners.elementAt(i)).onLoaded(this, ammo, automatic);
	}
	
	public void notifyLaunched(TargetActor ammo, Vector3 launchDirection, float launchSpeed, ObjectArray listeners) {
		int count = listeners.getSize();
		for (int i = 0; i < count; i++)
			((LaunchListener)listeners.elementAt(i)).onLaunched(this, ammo, launchDirection, launchSpeed);
	}
	
	public void notifyReset(ObjectArray listeners) {
		int count = listeners.getSize();
		for (int i = 0; i < count; i++)
			((LaunchListener)listeners.elementAt(i)).onBuilt(this);
	}
	
	public void notifyAttached(TargetActor ammo, ObjectArray listeners) {
		int count = listeners.getSize();
		for (int i = 0; i < count; i++)
			((LaunchListener)listeners.elementAt(i)).onAmmoSelected(this, ammo);
	}
	
	protected void onAttach(ObjectArray host) {
	}
	
	protected void onDetach(ObjectArray host) {
	}
	
	@Override
	protected void onStateChanged(int oldState, int newState) {
		super.onStateChanged(oldState, newState);
		// Entering state 101 mounts the stored type again, or falls back to slot 0 when it is
		// gone.
		if (newState == 101)
			reselect();
	}

	@Override
	protected void onKindSet(int state) {
		super.onKindSet(state);
		BaseBody simulator = getBody();
		switch (this.state) {
		case 0:
			// An idle launcher with nothing mounted but ammo queued schedules a load, unless flag
			// 8 of the body's word 3 is set. The same flag forces states 100 and 101 back to 0.
			if (getCurrentAmmo() == null && countAmmo() > 0)
				if (simulator.hasFlagWord(3, 8) == false)
					scheduleLoad();
			break;
		case 100:
		case 101:
			if (simulator.hasFlagWord(3, 8))
				setState(0);
			break;
		}
	}

	@Override
	public void setRoot(EntityScene root) {
		// The ammo container is detached during super.setRoot and put back afterwards, so the root
		// change does not apply to it.
		SceneNode host = setChild(1, null);
		super.setRoot(root);
		setChild(1, host);
	}
	
	public int getAmmoTotal() {
		int count = countAmmo();
		int total = 0;
		for (int i = 0; i < count; i++)
			total += getAmmoAt(i).getLastScore();
		return total;
	}
	
	@Override
	public void writeProperties(PropertyAccessor writer) {
		super.writeProperties(writer);
		PairSet value = this.launchTypeSet;
		// Types are saved only when present and non-empty. readProperties restores them through
		// setLaunchTypes, which rebuilds the queued ammo.
		if (value != null && value.getCount() > 0)
			PropertyHelper.setString(writer, "launchTypes", value.toText(',', getStage().getNodeCache()));
	}
	
	@Override
	public void readProperties(PropertyReader reader) {
		super.readProperties(reader);
		String s = PropertyHelper.getString(reader, "launchTypes");
		// Types are rebuilt only when the key is present; a missing key leaves the current queue
		// untouched.
		if (s != null)
			setLaunchTypes(PairSet.parse(s, ',', getStage().getNodeCache()));
	}
	
}
