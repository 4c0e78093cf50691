/*
 * Base scene that resolves its background, overlay, divider, opener and next-scene type/subtype
 * pairs, attaches itself to a host, runs a numbered open/close state cycle and drives four sound
 * slots on the engine's audio mixer. Pairs left at the -2 sentinel are filled from application
 * properties by refreshChildren, which openWith calls before it builds the divider child and the
 * opener layers, attaches to the host and enters state 3 (open). Closing runs finishTransition to
 * reach state 4 and then onDeactivate to detach and reach state 0. A single pending service
 * callback is stored by requestCallback, its result is built in onTextureChanged and it is
 * delivered on the next onKindSet.
 */
package com.nornetor.d.al.animation;

import com.nornetor.ads.AdvertManager;
import com.nornetor.audio.AudioFactory;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundChannel;
import com.nornetor.audio.SoundEmitter;
import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.grid.PairSet;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.Sprite;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.StateListener;
import com.nornetor.engine.core.StoreLookup;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.TextureListener;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankObserver;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.gameservices.TaskFilter;
import com.nornetor.gameservices.ServiceFilter;
import com.nornetor.gameservices.ServiceTask;
import com.nornetor.d.al.layout.Node;

/**
 * Base class for scenes. Manages the scene's background, overlay, divider and
 * opener as well as its sound slots.
 */
public abstract class BaseScene extends Composite implements ResourceBankObserver,
        LoadListener, StateListener, TextureListener {

    /**
     * Shared by all scenes; nextSceneId hands out the current value and then increments it, so the
     * first id returned is 2 and the next is 3.
     */
    private static int sceneCounter = 2;

    /**
     * Copied into slots by the constructor: slot 0 starts at -2 (default voice unless a channel
     * exists) and slots 1 to 3 at -1 (left alone), as applySlot reads them.
     */
    private static final int[] defaultSlots = {-2, -1, -1, -1};

    /**
     * Channel indices, allocated lazily by addPendingId; flushPending stops them and
     * discardPending plays them, and neither clears the list.
     */
    private IntArray pendingIds;

    /**
     * Divider child built by openWith when dividerPrimary isn't -1; it may stay null, and it is
     * passed to updateFocus and closed through updateState on deactivation.
     */
    private BaseScene overlayScene;

    private int transitionDuration;

    // callbacks
    private TaskFilter pendingCallback;
    /**
     * Built by onTextureChanged while a callback is pending; onKindSet hands it to pendingCallback
     * and then clears both fields.
     */
    private ServiceTask pendingResult;

    private IntArray cachedIds;

    private Sprite style;

    /**
     * Set true on entering state 0, or by finishTransition when the scene is pushed.
     */
    private boolean opened;
    private boolean pushed;
    /**
     * Cleared by every setPushed call.
     */
    private boolean paused;
    /**
     * True only while runLayout is inside onLayout; addEntity then adds a disabled copy of the
     * binding and tracks the node as a child.
     */
    private boolean inLayoutPass;

    // handle
    private SceneNode host;
    /**
     * -5 for a list host, -3 for a stacking manager, otherwise a child slot index; kept so
     * onDeactivate can detach the same way it attached.
     */
    private int hostType;

    // opener
    private ControlAction layers;

    /**
     * Incremented at the end of each openWith call.
     */
    private int openCount;

    // timing
    private long startTime;
    /**
     * Sum of spans added by accumulateTime; startTime is set by markStart or by the first positive
     * delta in onKindSet.
     */
    private long elapsedTime;

    /**
     * Sum of onKindSet deltas received while in state 2, reset to 0 when a listened source reaches
     * state 2.
     */
    private int accumulatedDelta;

    // shape
    private BoundingBox overlayBounds;
    private BoundingBox savedBounds;

    /**
     * Every non-null child made through createChild, in creation order.
     */
    private final ObjectArray childScenes = new ObjectArray(1, 8);

    /**
     * -2 means unset and is replaced by applyOpenerDefault; 0 means no opener, which isOpenerNone
     * reports.
     */
    private int openerType = -2;

    /**
     * Stays -1 until setBounds is called.
     */
    private int overlayIndex = -1;

    private boolean dimmed = false;

    /**
     * Slot 0 collects overlay pairs by merging; slot 1 holds the background pair and is replaced
     * on each setBackground.
     */
    private PairSet[] regions = new PairSet[2];

    // slots for sound channels
    private int[] slots = new int[4];

    // background
    private int bgPrimary = -2;
    /**
     * A -2 in either half means unset and lets applyBackgroundDefault fill it; a primary of -1
     * means no background, so no region and no background scene.
     */
    private int bgSecondary = -2;

    // overlay
    private int overlayPrimary = -2;
    /**
     * Same sentinels as the background: -2 unset, primary -1 adds no region.
     */
    private int overlaySecondary = -2;

    // divider
    private int dividerPrimary = -2;
    /**
     * -2 unset; resetDivider sets both to -1, which counts as set and stops openWith from creating
     * a divider.
     */
    private int dividerSecondary = -2;

    // next
    private int nextPrimary = -1;
    /**
     * Primary starts at -1, so createNextScene returns null until setNext supplies a type.
     */
    private int nextSecondary = -2;

    /**
     * Applied to transitionDuration by the constructor.
     */
    private int transitionDefault = 20;

    private final ViewConfig config;

    /**
     * The constructor reads the property default; setBackground overwrites it.
     */
    private boolean bgFullCover;

    /**
     * Stays null unless the engine's base scene has a renderer emitter; getStateTracker and
     * postRender check for null.
     */
    private SoundEmitter soundEmitter;

    /**
     * Order of setup: store config, OR bits into flag word 3, read the full-cover default, copy
     * the config's sprite if any, load default slots and duration, then create and enable an
     * emitter that takes its name from the manager's emitter.
     */
    public BaseScene(ListScene app, int handle, int type, ViewConfig config) {
        super(app, handle, type);
        this.config = config;
        addFlagsAt(3, 3260416);
        bgFullCover = app.getBuffer().getBoolean("sceneBackgroundFullCoverageDefault");
        Sprite initialStyle = config.getConfig();
        if (initialStyle != null) {
            setStyle(initialStyle);
        }
        // Copying keeps setSlot on this scene from changing the shared static array.
        System.arraycopy(defaultSlots, 0, slots, 0, slots.length);
        setTransitionDuration(transitionDefault);
        GameEngine engine = app.getContext();
        SoundEmitter managerEmitter = engine.getBaseScene().getRenderer();
        if (managerEmitter != null) {
            soundEmitter = new SoundEmitter(engine.getAudio(), managerEmitter.getName());
            soundEmitter.enable();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    public final ListScene getApp() {
        // Casts the model to ListScene, the type the constructor passes to the superclass.
        return (ListScene) getModel();
    }

    public final GameEngine getGame() {
        return getApp().getContext();
    }

    protected final com.nornetor.engine.core.BaseScene getGameManager() {
        return getApp().getContext().getBaseScene();
    }

    protected final StringTable getResources() {
        return getApp().getStringTable();
    }

    protected final AppScreen getSceneManager() {
        return getGameManager().getTopScene();
    }

    /**
     * Keeps the result of copy() instead of the argument; null clears the style.
     */
    public void setStyle(Sprite newStyle) {
        if (newStyle == null) {
            style = null;
        } else {
            style = (Sprite) newStyle.copy();
        }
    }

    public final Sprite getStyle() {
        return style;
    }

    /**
     * Replaces slot index (0 or 1) with a fresh set: null gives an empty set of capacity 8,
     * otherwise size and capacity follow the source with a floor of 8, so a 3-pair source yields
     * new PairSet(3, 8) before copyFrom.
     */
    public final void setRegion(int index, PairSet set) {
        if (set == null) {
            regions[index] = new PairSet(0, 8);
        } else {
            int size = set.getSize();
            regions[index] = new PairSet(size, Math.max(size, 8));
            regions[index].copyFrom(set);
        }
    }

    /**
     * Null is ignored; the first merge into an empty slot behaves as setRegion, and later merges
     * use addAllUnique so a pair already present isn't added twice.
     */
    public final void mergeRegion(int index, PairSet set) {
        if (set != null) {
            if (regions[index] == null) {
                setRegion(index, set);
            } else {
                regions[index].addAllUnique(set);
            }
        }
    }

    @Override
    public final void collectRegions(PairSet target) {
        // Passes both slots at once; a slot never set is still null at this point.
        target.addAll(regions);
    }

    public final int getAccumulatedDelta() {
        return accumulatedDelta;
    }

    /**
     * The flag brackets onLayout so addEntity can tell calls made during layout from other calls.
     */
    protected void runLayout() {
        inLayoutPass = true;
        onLayout();
        inLayoutPass = false;
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
        super.onBankChanged(bank);
    }

    @Override
    public void applyStyle(ResourceBank bank) {
        super.applyStyle(bank);
    }

    protected final boolean isIdle() {
        // True when the engine's resources report zero pending items.
        return getGame().getResources().getPendingCount() == 0;
    }

    /**
     * Sets or clears bit 262144 of flag word 3, the same bit tick checks; activating also sets the
     * opener type to 0, which isOpenerNone reads as no opener.
     */
    public final void setActive(boolean active) {
        setFlagAt(3, 262144, active);
        if (active) {
            resetOpenerType();
        }
    }

    public final void openWith(SceneNode host, int type) {
        // Must run first: it fills -2 sentinels, so the divider check and getLayers below see
        // resolved values.
        refreshChildren();
        if (dividerPrimary != -1) {
            overlayScene = createChild(dividerPrimary, dividerSecondary, new ViewConfig());
            Node dividerComponent = overlayScene.getDefaultComponent();
            if (dividerComponent != null) {
                // The divider's default component starts with its flag state off.
                dividerComponent.setFlagState(false);
            }
            overlayScene.addFlagsAt(3, 704);
            // Setting the divider to -1,-1 makes the nested openWith see a divider as already set,
            // skip the default and skip creation, so dividers don't nest without end.
            overlayScene.resetDivider();
            overlayScene.openWith(host, type);
        }
        // transformFromIndex forwards to this field, so it needs openWith to have run first.
        layers = getLayers();
        layers.bind(this);
        this.host = host;
        hostType = type;
        if (host != null) {
            // The boolean result, false when a stacking manager queued the scene, is not checked;
            // the scene still enters state 3.
            dispatchHost(this, host, type, true);
        }
        setState(3);
        tick();
        onPostLayout();
        if (host != null) {
            refreshHost();
        }
        AppScreen manager = getSceneManager();
        BoundingBox bounds = manager.getBounds();
        // The manager is marked dirty only when its bounds are non-empty and the scene below is
        // missing or still opening (state 2).
        if (bounds != null && !bounds.isZero()) {
            BaseScene below = manager.getViewBelow(this);
            if (below == null || below.getState() == 2) {
                manager.markDirty();
            }
        }
        transformFromIndex(0);
        openCount++;
    }

    /**
     * An unpushed scene updates focus, passing whether it has no opener, and enters state 4; a
     * pushed scene only records opened and keeps its state.
     */
    public final void finishTransition() {
        if (!isPushed()) {
            updateFocus(isOpenerNone(), overlayScene);
            setState(4);
        } else {
            setOpened(true);
        }
    }

    protected void onDeactivate() {
        updateFocus(true, overlayScene);
        // Detaching happens only when bit 32 of flag word 3 is set; otherwise the host fields are
        // kept.
        if (hasFlagWord(3, 32)) {
            dispatchHost(this, host, hostType, false);
            host = null;
            hostType = 0;
        }
        setState(0);
        if (overlayScene != null) {
            // Closes the divider child along with this scene.
            overlayScene.updateState();
        }
        AppScreen manager = getSceneManager();
        if (manager != null) {
            // Lets the manager process any scenes it queued.
            manager.drainQueue();
        }
    }

    /**
     * States used here: 2 opening, 3 open, 4 closing, 0 closed.
     */
    public final boolean isOpening() {
        return state == 2;
    }

    public final boolean isOpen() {
        return state == 3;
    }

    public final boolean isShowing() {
        return isOpening() || isOpen();
    }

    public final boolean isClosed() {
        return state == 0;
    }

    public final boolean isClosing() {
        return state == 4;
    }

    public final boolean isInactive() {
        return isClosed() || isClosing();
    }

    protected final void finishNow() {
        // State 100 is visible only if the scene is pushed, since finishTransition otherwise moves
        // straight to state 4.
        setState(100);
        finishTransition();
    }

    /**
     * Drives the scene to state 0: an open unpushed scene goes 3 to 4 in finishTransition and then
     * 4 to 0 in onDeactivate; a pushed one stays at 3 until onDeactivate sets 0.
     */
    public void updateState() {
        if (!isClosed()) {
            if (!isClosing()) {
                finishTransition();
            }
            if (!isClosed()) {
                onDeactivate();
            }
        }
    }

    /**
     * Attaches the scene to or detaches it from its host: -5 is a list host,
     * -3 a stacking scene manager, any other type a child slot of the host.
     * Returns false when the scene was queued instead of shown.
     */
    private static boolean dispatchHost(BaseScene scene, SceneNode host, int hostType, boolean open) {
        // Only the pop path reads this, so the queued path always returns false.
        boolean repeat = false;
        if (hostType != -5) {
            if (hostType != -3) {
                // Opening fills child slot hostType with the scene and closing empties it.
                host.setChild(hostType, !open ? null : scene);
            } else {
                AppScreen manager = (AppScreen) host;
                if (open) {
                    // A manager that refuses to stack the scene queues it, and the method returns
                    // false.
                    if (!manager.canStack(scene)) {
                        manager.enqueue(scene);
                        return repeat;
                    }
                    manager.pushView(scene);
                } else {
                    if (scene != null) {
                        // Bit 524288 of the scene's flag word 3 is forwarded to popView; a null
                        // scene passes false.
                        repeat = scene.hasFlagWord(3, 524288);
                    }
                    manager.popView(scene, repeat);
                }
            }
        } else if (open) {
            host.add((SceneNode) scene);
        } else {
            host.remove(scene);
        }
        // Every path other than the queued one returns true.
        return true;
    }

    protected final void refreshHost() {
        Node defaultComponent = getDefaultComponent();
        if (defaultComponent != null) {
            GameEngine engine = getGame();
            boolean busy = engine.isBusy();
            boolean handled = true;
            // The special path runs only when the engine is busy or is a television, and bit 16384
            // of flag word 3 is set.
            if ((busy || engine.isTelevision()) && hasFlagWord(3, 16384)) {
                if (defaultComponent.hasChildItems()) {
                    defaultComponent.notifyRoot();
                } else {
                    Node child = resolveNode(defaultComponent);
                    // A null node or a refused activateOwner falls through to the
                    // refresh-and-notify path below.
                    if (child == null || !child.activateOwner()) {
                        handled = false;
                    }
                }
            } else {
                handled = false;
            }
            if (!handled) {
                // Used when the special path doesn't apply or fails: refresh the owner, then
                // notify the root.
                defaultComponent.refreshOwner();
                defaultComponent.notifyRoot();
            }
        }
    }

    /**
     * Hook for refreshHost; the default peekChild may return null, which refreshHost treats as not
     * handled.
     */
    protected Node resolveNode(Node node) {
        return node.peekChild();
    }

    public final int getOpenCounter() {
        return openCount;
    }

    protected void setOpened(boolean value) {
        opened = value;
    }

    public final boolean isOpened() {
        return opened;
    }

    public void setPushed(boolean value) {
        pushed = value;
        // reset pause as well
        paused = false;
        // While pushed the scene is blocked in the advert manager, and it is unblocked when the
        // flag is cleared; with no advert manager only the fields change.
        AdvertManager advertManager = getGame().getAdvertManager();
        if (advertManager != null) {
            if (value) {
                advertManager.blockObject(this);
            } else {
                advertManager.unblockObject(this);
            }
        }
    }

    public final boolean isPushed() {
        return pushed;
    }

    public void pause() {
        paused = true;
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * startTime is left as it is, so a second call without a markStart in between adds the same
     * span again.
     */
    public void accumulateTime() {
        if (startTime > 0L) {
            elapsedTime += System.currentTimeMillis() - startTime;
        }
    }

    public void markStart() {
        startTime = System.currentTimeMillis();
    }

    public final int getElapsedTime() {
        if (startTime == 0L) {
            return 0;
        }
        // Adds the stored total to the live span, e.g. elapsedTime 500 with startTime 1000 ms ago
        // gives 1500, narrowed to int.
        return (int) (elapsedTime + System.currentTimeMillis() - startTime);
    }

    @Override
    public void tick() {
        // While bit 262144 is set, only flag 2097152 is raised and the superclass tick is skipped.
        if (hasFlagWord(3, 262144)) {
            addFlags(2097152);
        } else {
            super.tick();
        }
    }

    @Override
    protected final void lifecycle() {
        super.lifecycle();
        // Runs after the superclass lifecycle; the default hook registers the scene with the app
        // through onAddWidget.
        registerScene();
    }

    protected void registerScene() {
        getApp().onAddWidget(this);
    }

    @Override
    protected final void finishUpdate() {
        // Focus is updated with the divider child before the superclass finishes.
        updateFocus(true, overlayScene);
        super.finishUpdate();
    }

    // divider
    public void setDivider(int a, int b) {
        dividerPrimary = a;
        dividerSecondary = b;
    }

    public void resetDivider() {
        setDivider(-1, -1);
    }

    public final boolean hasDivider() {
        // A -1 pair counts as set, meaning no divider, so defaults don't replace it.
        return dividerPrimary != -2 && dividerSecondary != -2;
    }

    protected void applyDividerDefault() {
        if (!hasDivider()) {
            PropertySet properties = getApp().getBuffer();
            // Defaults come from two integer application properties and are used only while unset.
            setDivider(properties.getInt("sceneDividerTypeDefault"), properties.getInt("sceneDividerSubTypeDefault"));
        }
    }

    // background
    public void setBackground(int primary, int secondary, boolean fullCover) {
        bgPrimary = primary;
        bgSecondary = secondary;
        bgFullCover = fullCover;
        int p = bgPrimary;
        // A primary of -1 leaves region slot 1 as it was.
        if (p != -1) {
            setRegion(1, new PairSet(new int[]{p, bgSecondary}));
        }
    }

    public final void setBackgroundSlot(int b, boolean fullCover) {
        // -1 gives the pair (-1, -1), no background; any other b gives (503, b), e.g. b = 4 gives
        // (503, 4).
        if (b == -1) {
            setBackground(-1, b, fullCover);
        } else {
            setBackground(503, b, fullCover);
        }
    }

    public final void setBackgroundCover(int b) {
        // The full-cover flag always comes from the property default here.
        setBackgroundSlot(b, getApp().getBuffer().getBoolean("sceneBackgroundFullCoverageDefault"));
    }

    public void clearBackground() {
        // Ends up as setBackground(-1, -1, default full cover).
        setBackgroundCover(-1);
    }

    public final int getBgPrimary() {
        return bgPrimary;
    }

    public final boolean isBgFullCover() {
        return bgFullCover;
    }

    public final boolean hasBackground() {
        return bgPrimary != -2 && bgSecondary != -2;
    }

    protected void applyBackgroundDefault() {
        if (!hasBackground()) {
            PropertySet properties = getApp().getBuffer();
            // The subtype default differs for full-screen and overlay scenes; the primary becomes
            // 503 unless the property yields -1.
            if (isFullScreen()) {
                setBackgroundCover(properties.getInt("sceneBGSubTypeFullScreenDefault"));
            } else {
                setBackgroundCover(properties.getInt("sceneBGSubTypeOverlayDefault"));
            }
        }
    }

    protected SceneNode getBackgroundScene() {
        // Null when the primary is -1; any other pair is passed to newObjectNoData.
        if (bgPrimary != -1) {
            return (SceneNode) getApp().newObjectNoData(bgPrimary, bgSecondary);
        }
        return null;
    }

    // overlay
    public void setOverlay(int g, int c) {
        overlayPrimary = g;
        overlaySecondary = c;
        int p = overlayPrimary;
        if (p != -1) {
            // Merged into slot 0 rather than replacing it, so overlay pairs add up across calls.
            mergeRegion(0, new PairSet(new int[]{p, overlaySecondary}));
        }
    }

    public final boolean hasOverlay() {
        return overlayPrimary != -2 && overlaySecondary != -2;
    }

    protected void applyOverlayDefault() {
        if (!hasOverlay()) {
            if (isFullScreen()) {
                // Full-screen scenes get subtype 1 and others get subtype 2.
                setOverlay(512, 1);
            } else {
                setOverlay(512, 2);
            }
        }
    }

    protected Dispatcher findOverlay(boolean set) {
        // True uses newObjectNoData; false uses newObjectNoCache with null data.
        if (set) {
            return (Dispatcher) getApp().newObjectNoData(overlayPrimary, overlaySecondary);
        }
        return (Dispatcher) getApp().newObjectNoCache(overlayPrimary, overlaySecondary, null);
    }

    protected final Dispatcher getOverlay() {
        return findOverlay(true);
    }

    protected final Dispatcher getOverlayFallback() {
        return findOverlay(false);
    }

    // next
    public void setNext(int g, int c) {
        nextPrimary = g;
        nextSecondary = c;
    }

    protected BaseScene createNextScene() {
        int p = nextPrimary;
        // createChild is called only when a primary other than -1 was set.
        return p != -1 ? createChild(p, nextSecondary, new ViewConfig()) : null;
    }

    // opener
    public void setOpenerType(int g) {
        openerType = g;
    }

    public final void resetOpenerType() {
        setOpenerType(0);
    }

    protected final boolean hasOpenerType() {
        return openerType != -2;
    }

    protected final boolean isOpenerNone() {
        return openerType == 0;
    }

    protected void applyOpenerDefault() {
        PropertySet properties = getApp().getBuffer();
        // sceneOpenerNullAll forces type 0 even over a value already set; otherwise only an unset
        // type gets the full-screen or overlay default.
        if (properties.getBoolean("sceneOpenerNullAll")) {
            setOpenerType(0);
        } else if (!hasOpenerType()) {
            if (isFullScreen()) {
                setOpenerType(properties.getInt("sceneOpenerSubTypeFullScreenDefault"));
            } else {
                setOpenerType(properties.getInt("sceneOpenerSubTypeOverlayDefault"));
            }
        }
    }

    protected ControlAction getLayers() {
        // Type 523 with the opener type as subtype, e.g. opener 0 requests (523, 0).
        return (ControlAction) getApp().newObjectNoData(523, openerType);
    }

    @Override
    protected void refreshChildren() {
        // Each default is filled before the superclass refresh runs.
        applyDividerDefault();
        applyBackgroundDefault();
        applyOverlayDefault();
        applyOpenerDefault();
        super.refreshChildren();
    }

    public void setBounds(BoundingBox b, int index) {
        // Stores the result of copyOf; bit 4 of flag word 2 records whether non-null bounds were
        // given.
        overlayBounds = BoundingBox.copyOf(b);
        overlayIndex = index;
        setFlagAt(2, 4, b != null);
    }

    public void setBoundsSize(float s) {
        // Unit width centred on x, height s centred on y, depth 0 to 1: s = 2 gives y from -1 to
        // 1; index 1.
        setBounds(new BoundingBox(-0.5F, -s / 2.0F, 0.0F, 0.5F, s / 2.0F, 1.0F), 1);
    }

    public final BoundingBox getOverlayBounds() {
        return overlayBounds;
    }

    public final int getOverlayIndex() {
        return overlayIndex;
    }

    public void setDimmed(boolean value) {
        dimmed = value;
    }

    public final boolean isDimmed() {
        return dimmed;
    }

    public void setSavedBounds(BoundingBox b) {
        savedBounds = BoundingBox.copyOf(b);
    }

    public final BoundingBox getSavedBounds() {
        return savedBounds;
    }

    protected final void dispatchToHost(int layerId, SceneNode node) {
        SceneNode hostNode = getHost();
        // Does nothing while getHost returns null.
        if (hostNode != null) {
            hostNode.setChild(layerId, node);
        }
    }

    protected final SceneNode queryHost(int layerId) {
        SceneNode hostNode = getHost();
        if (hostNode != null) {
            return hostNode.getChild(layerId);
        }
        return null;
    }

    public void applyOnLayer(Dispatcher dispatcher, ElementCounter element) {
        // Forwards only when bit 8 of flag word 3 is set.
        if (hasFlagWord(3, 8)) {
            dispatcher.setNode(element);
        }
    }

    protected final int getChildSceneCount() {
        return childScenes.getSize();
    }

    protected final BaseScene getChildScene(int index) {
        return (BaseScene) childScenes.elementAt(index);
    }

    @Override
    public BaseScene createChild(int type, int subType, ViewConfig config, boolean add) {
        BaseScene child = super.createChild(type, subType, config, add);
        // A null child isn't registered or recorded; others get this scene through onAction and
        // are appended to childScenes.
        if (child != null) {
            child.onAction(this);
            childScenes.add(child);
        }
        return child;
    }

    @Override
    public void onChanged(LoadContext source, int from, int to) {
        // Only transitions into state 2 matter; focus is handled only for non-scene sources whose
        // state actually changed, and the result is discarded.
        if (to == 2) {
            accumulatedDelta = 0;
            if (!(source instanceof BaseScene) && from != to) {
                handleFocus((SceneNode) source);
            }
        }
    }

    @Override
    protected void onStateChanged(int from, int to) {
        super.onStateChanged(from, to);
        Node defaultComponent = getDefaultComponent();
        // Entering 2 turns the component's flag state on, entering 0 notifies the root and marks
        // opened, and entering 4 notifies and turns it off.
        if (to == 2) {
            if (defaultComponent != null) {
                defaultComponent.setFlagState(true);
            }
        } else if (to == 0) {
            if (defaultComponent != null) {
                defaultComponent.notifyRootIfTop();
            }
            setOpened(true);
        } else if (to == 4 && defaultComponent != null) {
            defaultComponent.notifyRootIfTop();
            defaultComponent.setFlagState(false);
        }
    }

    /**
     * Returns false without a component; bit 32 runs onExitBackground and bit 64
     * onEnterBackground, each counting as handled; a nonzero low-bit request is sent and returns
     * true, otherwise canHandle or a hook decides. E.g. flag word 69 runs onEnterBackground and
     * opens request 5.
     */
    private boolean handleFocus(SceneNode child) {
        Node childComponent = child.getDefaultComponent();
        boolean result = true;
        if (childComponent != null) {
            boolean handled = canHandle(child);
            if (childComponent.hasFlagWord(3, 32)) {
                onExitBackground();
                handled = true;
            }
            if (childComponent.hasFlagWord(3, 64)) {
                onEnterBackground();
                handled = true;
            }
            // the low three bits carry a screen request
            int flags = childComponent.getFlagWord(3) & 7;
            if (flags != 0) {
                ScreenParams params = (ScreenParams) childComponent.getUserData();
                // A component with no user data sends a default ScreenParams.
                ScreenParams params2 = params == null ? new ScreenParams() : params;
                getSceneManager().openRequest(childComponent.getHandle(), flags, params2);
            } else {
                result = handled;
            }
        } else {
            result = false;
        }
        return result;
    }

    public static void sendScreenRequest(Node node, int handle, int type, int subType, ViewConfig config) {
        // Tags the node with handle and code 1906 and a ScreenParams holding the requested type,
        // subtype and config; the shorter overload passes a new ViewConfig.
        node.setTagged(handle, 1906, 0, new ScreenParams(type, subType, config));
    }

    public static void sendScreenRequest(Node node, int handle, int type, int subType) {
        sendScreenRequest(node, handle, type, subType, new ViewConfig());
    }

    @Override
    public void transformFromIndex(int index) {
        super.transformFromIndex(index);
        // layers is assigned in openWith, so this override needs openWith to have run.
        layers.transformFromIndex(index);
    }

    @Override
    protected void onKindSet(int delta) {
        super.onKindSet(delta);
        // Delta is accumulated only while opening.
        if (state == 2) {
            accumulatedDelta += delta;
        }
        // The clock starts on the first positive delta if markStart hasn't started it.
        if (startTime == 0L && delta > 0) {
            startTime = System.currentTimeMillis();
        }
        // Delivery needs both the callback and a result; clearing both means each request fires
        // once.
        if (pendingResult != null && pendingCallback != null) {
            pendingCallback.accepts(pendingResult);
            pendingResult = null;
            pendingCallback = null;
        }
    }

    public StateNode addEntity(int index, Binding info) {
        // During a layout pass the node gets info.copy() with enabled cleared, and it is tracked
        // through addTrackedChild.
        if (inLayoutPass) {
            // clone and disable
            info = (Binding) info.copy();
            info.enabled = false;
        }
        StateNode node = getApp().addNode(index, info);
        if (inLayoutPass) {
            addTrackedChild(node);
        }
        // Each node reports to this scene as its LoadListener and is activated before being
        // returned.
        node.onAction((LoadListener) this);
        node.activate();
        return node;
    }

    public final StateNode addEntityWith(int index, ElementCounter a, TextLayout info) {
        return addEntity(index, new Binding(a, info));
    }

    public final StateNode addBlankEntity(int index) {
        return addEntity(index, new Binding(null, null));
    }

    public static int nextSceneId() {
        return sceneCounter++;
    }

    // sound
    public final int getSlotCount() {
        return slots.length;
    }

    public void setSlot(int index, int b) {
        slots[index] = b;
    }

    public final int getSlot(int index) {
        return slots[index];
    }

    public final void clearRendering(int index) {
        getGame().getAudio().setChannel(index, null);
    }

    protected SoundChannel createRenderState(AudioFactory factory, int i1) {
        // Kind 1 for index 0 or 2, kind 0 otherwise; index 1 also adds flag 32, so index 3 gives
        // kind 0 without the flag.
        SoundChannel result = factory.createChannel(i1 != 0 && i1 != 2 ? 0 : 1);
        if (i1 == 1) {
            result.addFlags(32);
        }
        return result;
    }

    protected final SoundChannel getRenderState(int i1) {
        return createRenderState(getGame().getAudio().getFactory(), i1);
    }

    /**
     * Slot type -1 leaves the channel alone, 0 clears it and -2 uses the
     * default voice unless a channel is already set.
     */
    private void applySlot(AudioMixer mixer, int index, int slotType) {
        if (slotType != -1) {
            if (slotType == 0) {
                mixer.setChannel(index, null);
            } else {
                SoundChannel existing = mixer.getChannel(index);
                // A new channel is made when none exists, or when the existing voice differs and
                // the slot isn't -2; a -2 slot keeps any channel already set.
                if (existing == null || existing.getVoiceIndex() != slotType && slotType != -2) {
                    // -2 maps to voice 1; any other slot value is used as the voice.
                    int voice = slotType == -2 ? 1 : slotType;
                    SoundChannel channel = getRenderState(index);
                    channel.setVoiceIndex(voice);
                    // Channels 1 and 3 get default state 1.
                    if (index == 1 || index == 3) {
                        channel.setDefaultState(1);
                    }
                    mixer.setChannel(index, channel);
                }
            }
        }
    }

    public final void applySlots() {
        AudioMixer mixer = getGame().getAudio();
        int count = getSlotCount();
        // Applies slots 0 to 3 in order using the current slot values.
        for (int i = 0; i < count; i++) {
            applySlot(mixer, i, getSlot(i));
        }
    }

    public void addPendingId(int index) {
        if (pendingIds == null) {
            pendingIds = new IntArray(2, 4);
        }
        pendingIds.add(index);
    }

    public void flushPending() {
        AudioMixer mixer = getGame().getAudio();
        if (mixer != null && pendingIds != null) {
            // With any channel playing, each pending id is stopped; otherwise the mixer goes to
            // onRenderBegin and nothing is stopped. Nothing happens without a mixer or a list.
            if (mixer.hasPlayingChannel()) {
                int count = pendingIds.getSize();
                for (int i = 0; i < count; i++) {
                    mixer.stopChannel(pendingIds.get(i));
                }
            } else {
                onRenderBegin(mixer);
            }
        }
    }

    public void discardPending() {
        AudioMixer mixer = getGame().getAudio();
        if (mixer != null) {
            if (pendingIds != null) {
                int count = pendingIds.getSize();
                for (int i = 0; i < count; i++) {
                    // Plays each pending id; the list is kept.
                    mixer.playChannel(pendingIds.get(i));
                }
            }
        }
    }

    public final SoundEmitter getStateTracker() {
        return soundEmitter;
    }

    @Override
    public void postRender(PairSet set) {
        SoundEmitter emitter = getStateTracker();
        if (emitter != null) {
            // Sounds are refreshed before the superclass render step.
            emitter.refreshSounds(set);
        }
        super.postRender(set);
    }

    public void setTransitionDuration(int duration) {
        transitionDuration = duration;
    }

    public final int getTransitionDuration() {
        return transitionDuration;
    }

    // Game service providers that match createResultKey.
    public final int countMatchingServices() {
        ServiceFilter key = createResultKey();
        // An override returning null reports 0 without querying services.
        if (key == null) {
            return 0;
        }
        return getGame().getServices().countMatching(key, null);
    }

    protected ServiceFilter createResultKey() {
        return new ServiceFilter(2);
    }

    public boolean requestCallback(TaskFilter callback) {
        // Only one callback at a time: the callback is stored before trySetOverlay and removed if
        // the manager refuses, and false is returned when one is already pending.
        if (pendingCallback == null) {
            pendingCallback = callback;
            if (getGameManager().trySetOverlay(this)) {
                return true;
            }
            pendingCallback = null;
        }
        return false;
    }

    @Override
    public void onTextureChanged(Bitmap2 bitmap) {
        // Ignored unless a callback is pending; a later change before onKindSet replaces the
        // stored result.
        if (pendingCallback != null) {
            GameEngine engine = getGame();
            ServiceTask result = new ServiceTask(engine.getServices());
            result.key = engine.getSettings().getString("APP_NAME");
            // A non-reusable bitmap is swapped for getSelf, taken before the original is disposed.
            if (!bitmap.isReusable()) {
                Bitmap2 copy = bitmap.getSelf();
                bitmap.dispose();
                bitmap = copy;
            }
            result.result = bitmap;
            StoreLookup storeLookup = getGame().getStoreLookup();
            if (storeLookup != null) {
                // The title is set only when a store lookup exists.
                result.value = storeLookup.getTitle();
            }
            pendingResult = result;
        }
    }

    public final IntArray getCachedIds() {
        return cachedIds;
    }

    @Override
    public void onStateChanged(BaseScene scene) {
    }

    // scene
    public abstract void layoutScene(Gfx g, Transform transform, int mask);

    protected void onRenderBegin(AudioMixer mixer) {
    }

    @Override
    public boolean canChange(LoadContext source, int from, int to) {
        return true;
    }

    protected void onLayout() {
    }

    public void onSetup(ResourceBank bank) {
    }

    public abstract void layoutBounds(BoundingBox result);

    public abstract SceneNode getHost();

    public abstract Dispatcher createOverlay();

    public abstract boolean isFullScreen();

    public void onEnterBackground() {
    }

    public void onExitBackground() {
    }

    protected boolean canHandle(SceneNode child) {
        return false;
    }

    protected void onPostLayout() {
    }
}
