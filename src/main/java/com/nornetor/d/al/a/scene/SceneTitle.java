package com.nornetor.d.al.a.scene;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.gfx.NodeProvider;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.text.font.EntryListener;
import com.nornetor.text.font.TextLayout;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.Projection;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.grid.PairSet;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.q.stack.MatrixStack;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.PhysicsArm;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.layout.Node;

/**
 * A {@link BaseScene} whose child 0 is the title node and whose child 1 is the overlay menu.  The container methods
 * are forwarded to the primary child of the menu found in the overlay.
 */

public class SceneTitle extends
        BaseScene
        implements
        ItemContainer, Filter {
    /**
     * The four components go through PixelUtil.packArgb. The value is static, so it is shared by
     * every instance.
     */
    protected static int titleColor = PixelUtil.packArgb(0x90, 0x9b, 0xa3,
            0xff);
    protected static int highlightColor = 0xff00ff00;
    /**
     * This size is static and shared by every instance. The constructor merges it into region 0.
     */
    private static final PairSet fixedSize = new PairSet(new int[] { 508, 22 });
    /** The title node created in {@link #attachTitleNode(SceneNode)}. */
    private StateNode titleNode;
    /** The node created in {@link #createOptionalNode(Dispatcher, int, int)}. */
    private StateNode overlayNode;
    /** Scene created in {@link #onLayout()}. */
    private BaseScene contentNode;
    /** Bounding box kept by {@link #combineBounds(BoundingBox, BoundingBox)}. */
    private BoundingBox cachedBox;
    /** Split mode handed to the overlay's current menu in {@link #applySplitLines()}. */
    private ElementCounter splitMode = ElementCounter.EMPTY;
    /** Passed to the secondary child of the overlay's current menu in {@link #applySplitLines()}. */
    private boolean splitLinesEnabled;

    /**
     * Sets up the scene's flags and default component, and reads the default split-lines setting from the app's
     * properties.
     */
    public SceneTitle(SocialScene app, int flags, int kind, ViewConfig cfg) {
        super(app, flags, kind, cfg);
        addFlagsAt(2, 256);
        // Among these bits are flags 2, 4, 8 and 0x00800000 of word 3. Those turn on, in order:
        // the overlay build in onEnter, the title or optional node, applySplitLines, and keeping
        // bit 4 in renderNodeWithRenderer. Flags 0x00100000 and 0x00400000 stay clear.
        addFlagsAt(3, 0x0080002e);
        setFlag(2, false);
        Node container = getDefaultComponent();
        if (container != null) {
            container.setLayer(31743);
            container.clearMode();
            container.setFlagFromBool(true);
            container.ensureChildren();
        }
        mergeRegion(0, fixedSize);
        // This is only the starting value. setSplitMode and setSplitLinesEnabled replace it later.
        splitLinesEnabled = app.getBuffer().getBoolean("sceneTitleSplitLinesEnabledDefault");
    }

    /**
     * Sets the title text.  A leading "Scene" is shortened to "Scn", and anything from "UIJ" on is cut off.
     */
    protected void setDisplayTitle(String title) {
        // title must not be null, because startsWith would throw. substring(5) drops the five
        // letters of "Scene", so "SceneMain" becomes "ScnMain".
        if (title.startsWith("Scene")) {
            title = "Scn" + title.substring(5);
        }
        // The cut runs after the rename, so "SceneFooUIJBar" gives "ScnFoo". If "UIJ" is missing,
        // indexOf returns -1 and the whole title is kept. A title that starts with "UIJ" becomes
        // empty.
        int scrollerIndex = title.indexOf("UIJ");
        setLabel(scrollerIndex != -1 ? title.substring(0, scrollerIndex) : title);
    }

    /**
     * Notifies the component, if any, before calling <code>super.onDeactivate()</code>.
     */
    @Override
    protected void onDeactivate() {
        Node container = peekComponent();
        if (container != null) {
            container.notifyRootIfTop();
        }
        // The component is notified before the superclass deactivates.
        super.onDeactivate();
    }

    /**
     * Creates and assigns the next scene as the local content node.
     * 
     * @see #getContentNode()
     */
    @Override
    protected void onLayout() {
        super.onLayout();
        // The content node is replaced on every layout. onPostLayout shows it only when flag
        // 0x00100000 of word 3 is set.
        contentNode = createNextScene();
    }

    /**
     * Sets the title node and, if flag 2 of word 3 is set, builds the overlay menu with its overlay node, attaches
     * the default child and the title node and applies the split settings.
     * 
     * @see #applySplitLines()
     */
    @Override
    protected void onEnter() {
        super.onEnter();
        setTitleNode(getBackgroundScene());
        // The order below matters. attachOverlay reads child 1 and then its primary child, so both
        // must be set first. applySplitLines searches the host that attachOverlay placed. With the
        // default null host, createOverlay finds no menu and the last two steps change nothing.
        if (hasFlagWord(3, 2)) {
            SceneNode overlay = createOverlayNode();
            Dispatcher menu = createOverlayMenu();
            menu.addFlagsAt(2, 16);
            menu.setPrimaryChild(overlay);
            // getOverlayMenu casts child 1 to Dispatcher, so child 1 must hold a Dispatcher or
            // null whenever it is called.
            setChild(1, menu);
            attachOverlay(getDefaultChild());
            attachTitleNode(getOverlayMenu().firstSlot());
            applySplitLines();
        }
    }

    /**
     * Detaches the title node and passes it to the app, then closes the overlay node.
     */
    @Override
    protected void onExit() {
        super.onExit();
        SceneNode titleDriver = getTitleNode();
        if (titleDriver != null) {
            // Child 0 is cleared before the app gets the node. The app therefore receives a node
            // that is no longer this scene's child 0.
            setTitleNode(null);
            getApp().onFocusChange(titleDriver);
        }
        SceneNode overlay = getOverlayNode();
        if (overlay != null) {
            overlay.close();
        }
    }

    /**
     * @see #getTitleNode()
     */
    public void setTitleNode(SceneNode node) {
        setChild(0, node);
    }

    /**
     * Returns child 0.
     */
    public final SceneNode getTitleNode() {
        return getChild(0);
    }

    /**
     * Returns child 1, the overlay menu.
     */
    public SceneNode getOverlayNode() {
        return getChild(1);
    }

    /**
     * Returns the scene created in {@link #onLayout()}.
     */
    protected final BaseScene getContentNode() {
        return contentNode;
    }

    /**
     * Creates the node set as the overlay menu's primary child.  A {@link PhysicsArm} is used when saved bounds exist.
     */
    protected SceneNode createOverlayNode() {
        SceneNode result;
        ListScene app = getApp();
        BoundingBox bounds = getSavedBounds();
        if (bounds == null) {
            result = app.createSquare(1, false);
        }
        else {
            // The result of type 27 is cast to PhysicsArm. Any other class throws
            // ClassCastException here.
            // It keeps flag 1, so the view's content below it is ticked (the level's HUD slides
            // its ammo bar in and counts its bonus in its frames).
            PhysicsArm bbox = (PhysicsArm) app.newObjectOfType(27);
            bbox.setLayout(bounds);
            result = bbox;
        }
        // Word 2 flag 16 is also added to the menu in onEnter and to each host in attachOverlay.
        result.addFlagsAt(2, 16);
        return result;
    }

    /**
     * Places the specified node as child 0 of the overlay menu's primary child and refreshes the menu found there.
     */
    public void attachOverlay(SceneNode host) {
        // This needs child 1 to be a menu that has a primary child, which is what onEnter builds
        // when flag 2 of word 3 is set. Otherwise it throws NullPointerException. A null host
        // clears child 0.
        SceneNode node = getOverlayMenu().getPrimaryChild();
        if (host != null) {
            host.addFlagsAt(2, 16);
        }
        node.setChild(0, host);
        // This refreshes the menu inside the host that was just placed. With a null host nothing
        // is refreshed.
        releaseNode(createOverlay());
    }

    /**
     * Returns child 0 of the overlay menu's primary child, or null.
     */
    @Override
    public final SceneNode getHost() {
        Dispatcher menu = getOverlayMenu();
        if (menu != null) {
            SceneNode container = menu.getPrimaryChild();
            if (container != null) {
                return container.getChild(0);
            }
        }
        return null;
    }

    /**
     * Adds a new title child to the specified node unless the scene's kind is 518, flag 4 of word 3 is clear or the
     * split is disabled.
     */
    protected void attachTitleNode(SceneNode node) {
        // The title child exists only when the scene is not full screen. createOptionalNode
        // requires the opposite, so for a given getOverlayBounds() state at most one of the two nodes is
        // created. The titleNode field keeps any earlier value when the condition fails.
        if (getKind() != 518 && hasFlagWord(3, 4) && isSplitEnabled()) {
            node.addChild(titleNode = createSplitNode(22, getApp().newRefAt(1667329635)));
        }
    }

    /**
     * Returns true if the local scene is not full screen.
     */
    protected boolean isSplitEnabled() {
        return !isFullScreen();
    }

    /**
     * Creates a node for the specified visual kind and entity and sets its component's flag mask.
     * 
     * @param visual  The visual kind to create.
     * @param entity  The entity to associate with the node.
     * @return The new node.
     */
    protected StateNode createSplitNode(int visual, ElementCounter entity) {
        StateNode sslot = addEntityWith(visual, entity, null);
        // The new node must already have a component, or this throws NullPointerException.
        sslot.peekComponent().setMode(65541);
        return sslot;
    }

    /**
     * Creates a node and attaches it to the specified menu if flag 4 of word 3 is set and the split is disabled;
     * otherwise returns null.
     */
    public final StateNode createOptionalNode(Dispatcher sideMenu,
            int visual, int secondaryChild) {
        StateNode optionalNode;
        if (hasFlagWord(3, 4) && !isSplitEnabled()) {
            optionalNode = createSplitNode(visual,
                    getApp().newRefAt(secondaryChild));
            sideMenu.attachAuto(optionalNode);
            // This field is separate from child 1. getOverlayNode returns child 1, while
            // getOverlayChild and canHandle use this field.
            overlayNode = optionalNode;
        }
        else {
            optionalNode = null;
        }
        return optionalNode;
    }

    /**
     * {@link #createOptionalNode(Dispatcher, int, int) Creates} an optional node of visual kind 7.
     */
    public final StateNode addSlotNode(Dispatcher mainMenu, int match) {
        return createOptionalNode(mainMenu, 7, match);
    }

    /**
     * @see #addSlotNode(Dispatcher, int)
     */
    public final StateNode addChildNode(Dispatcher mainMenu) {
        return addSlotNode(mainMenu, 1650549611);
    }

    /**
     * Retrieves the child added by {@link #attachTitleNode(SceneNode)}.
     */
    protected final StateNode getTitleChild() {
        return titleNode;
    }

    /**
     * Returns the node created by {@link #createOptionalNode(Dispatcher, int, int)}.
     */
    protected final StateNode getOverlayChild() {
        return overlayNode;
    }

    /**
     * Refreshes the slots of the specified menu, if any.
     */
    protected void releaseNode(Dispatcher container) {
        if (container != null) {
            container.refreshSlots();
        }
    }

    /**
     * Calls {@link #releaseNode(Dispatcher)} with the overlay menu.
     */
    protected final void releaseOverlay() {
        releaseNode(getOverlayMenu());
    }

    /**
     * Creates the menu set as child 1 in {@link #onEnter()}.
     */
    protected Dispatcher createOverlayMenu() {
        return (Dispatcher) getApp().findFrameWidget(
                512, 3);
    }

    /**
     * Returns the current overlay widget.
     */
    public final Dispatcher getOverlayMenu() {
        return (Dispatcher) getOverlayNode();
    }

    /**
     * Finds the menu within the node returned by {@link #getHost()}, or returns null.
     */
    @Override
    public final Dispatcher createOverlay() {
        SceneNode container = getHost();
        if (container != null) {
            return (Dispatcher) NodeUtils.findAt(container,
                    512, -2);
        }
        return null;
    }

    /**
     * Returns the primary child of the menu found by {@link #createOverlay()}, or null.
     */
    protected final SceneNode getCurrentRoot() {
        Dispatcher menu = createOverlay();
        if (menu != null) {
            return menu.getPrimaryChild();
        }
        return null;
    }

    /**
     * Adds the specified child to the current root.
     */
    @Override
    public void add(SceneNode childToAdd) {
        // These container methods throw NullPointerException when no menu is found in the host.
        // The host must hold such a menu before they are called.
        getCurrentRoot().add(childToAdd);
    }

    /**
     * Removes the specified child from the current root.
     */
    @Override
    public void remove(SceneNode childToRemove) {
        getCurrentRoot().remove(childToRemove);
    }

    /**
     * Forwards to the current root.
     */
    @Override
    public void checkChildren() {
        getCurrentRoot().checkChildren();
    }

    /**
     * Retrieves the specified child from the current root.
     */
    @Override
    public SceneNode get(int i) {
        return getCurrentRoot().get(i);
    }

    /**
     * Returns the number of children in the current root.
     */
    @Override
    public int size() {
        return getCurrentRoot().size();
    }

    /**
     * Sets the split mode and the split-lines setting, then applies them.
     * 
     * @see #applySplitLines()
     */
    public void setSplitMode(ElementCounter entity, boolean splitLines) {
        // Both values are stored before they are applied. They are kept even while flag 8 of word
        // 3 is clear, and used on the next applySplitLines.
        splitMode = entity;
        setSplitLinesEnabled(splitLines);
        applySplitLines();
    }

    /**
     * Sets the split mode, keeping the current split-lines setting.
     * 
     * @see #setSplitMode(ElementCounter, boolean)
     */
    public final void accepts(ElementCounter media) {
        setSplitMode(media, splitLinesEnabled);
    }

    /**
     * Returns the current split mode.
     */
    public final ElementCounter getSplitMode() {
        return splitMode;
    }

    /**
     * Sets whether split lines are enabled.
     */
    public void setSplitLinesEnabled(boolean value) {
        this.splitLinesEnabled = value;
    }

    /**
     * If flag 8 of word 3 is set, hands {@link #splitMode} to the current menu when it has no paint source yet, and
     * passes the primary style and the split-lines setting to its secondary child if that is an {@link EntryListener}.
     * 
     * @see #setSplitMode(ElementCounter, boolean)
     */
    protected void applySplitLines() {
        if (hasFlagWord(3, 8)) {
            Dispatcher menu = createOverlay();
            if (menu != null) {
                // A menu that already has a paint source keeps it. splitMode is handed over only
                // while getPaintSource() is null.
                if (menu.getPaintSource() == null) {
                    menu.setNode(splitMode);
                }
                SceneNode slot = menu.getSecondaryChild();
                if (slot instanceof EntryListener) {
                    EntryListener creator = (EntryListener) slot;
                    // The style is 0 when full screen and 3 otherwise.
                    creator.setEntry(getPrimaryStyle());
                    creator.setEnabled(splitLinesEnabled);
                }
            }
        }
    }

    /**
     * Shows the content node through the scene manager if flag 0x00100000 of word 3 is set.
     * 
     * @see #getContentNode()
     */
    @Override
    protected void onPostLayout() {
        super.onPostLayout();
        if (contentNode != null && hasFlagWord(3, 0x00100000)) {
            getSceneManager().showView(contentNode);
        }
    }

    /**
     * When drawing at stack index 0 with a renderer present, pushes a transform that scales and centers this scene's
     * bounds in the renderer's viewport, and pops it again after rendering.
     */
    @Override
    public void render(MatrixStack stack, boolean layerList) {
        Transform b3s;
        GameEngine game;
        // game is assigned only when the stack index is 0, because the && short-circuits.
        if (stack.getIndex() == 0 && (game = getGame()).hasRenderer()) {
            RenderPass pass = game.getRenderPass();
            AbstractRenderer debugOffset = (AbstractRenderer) pass
                    .getRenderer();
            Rect2D viewport = debugOffset.getStereoViewport();
            float zLimit = pass.getCollector().getDepth();
            // The cast makes this a floating-point division, so 800 by 600 gives about 1.333.
            float aspect = (float) viewport.width
                    / viewport.height;
            float sourceWidth = pass.getMaxPitch();
            float vfov = MathUtil.halfTanDivide(sourceWidth,
                    aspect);
            float fitScale = Projection.computeHeight(
                    viewport.height, zLimit, vfov);
            BoundingBox original = getBounds();
            Transform t3w = getWorldTransform();
            Transform t3s = (b3s = t3w
                    .obtain(1));
            t3s.push();
            t3s.setUniformScale2D(fitScale);
            // This moves the scaled point (getX(), getY()) of the bounds to the viewport centre.
            // For a viewport at (0, 0) of 800 by 600, with fitScale 2 and getX() 100, x becomes
            // 400 - 200 = 200.
            t3s.translateVector(1, viewport.x + viewport.width
                    / 2 - original.getX() * fitScale, viewport.y
                    + viewport.height / 2 - original.getY()
                    * fitScale, 0f);
            t3s = stack.pushCopy();
            t3s.applyDelta(0, b3s);
            // obtain(1) is paired with release(1). After this, b3s is only tested against null to
            // match the pushCopy with the pop below.
            t3w.release(1);
            // MultiTouchScene instances still get the pushed transform but skip the renderer state
            // update.
            if (!(this instanceof MultiTouchScene)) {
                debugOffset.applyStateScaled(((AbstractRenderer) pass
                        .getRenderer()).getState(0), vfov, fitScale);
            }
        }
        else {
            b3s = null;
        }
        super.render(stack, layerList);
        // stack.pop() runs only when pushCopy ran above, so the stack depth is unchanged on both
        // paths.
        if (b3s != null) {
            stack.pop();
        }
    }

    /**
     * Returns the bounds derived by {@link #applySplitBounds(BoundingBox, BoundingBox, BoundingBox, int, boolean)}.
     * When {@link #getOverlayBounds()} is set, the given box is remembered unless it equals the current bounds, in which case
     * the remembered box is used instead.
     * 
     * @see #isFullScreen()
     */
    @Override
    protected BoundingBox combineBounds(BoundingBox fraction, BoundingBox maxArea) {
        BoundingBox bounds2 = getOverlayBounds();
        BoundingBox frac;
        if (bounds2 != null) {
            BoundingBox b = getBounds();
            // When the box equals the current bounds, the last different box seen is used instead.
            // Suppose box A arrives first, then a box equal to the bounds. The second call derives
            // its result from A.
            if (b != null && b.isSame(fraction)) {
                if ((frac = cachedBox) == null) {
                    frac = fraction;
                }
            }
            else {
                if (cachedBox == null) {
                    // Allocated once and refilled by set() on later calls.
                    cachedBox = new BoundingBox();
                }
                cachedBox.set(fraction);
                frac = fraction;
            }
        }
        else {
            frac = fraction;
        }
        // maxArea is the box that is filled and returned.
        return applySplitBounds(frac, maxArea, bounds2, getOverlayIndex(), isDimmed());
    }

    /**
     * Fills <code>zoomOut</code> from <code>fraction</code>, mapped into <code>bounds2</code> when that is set.  If the
     * title node is an {@link ImageLayer} and <code>overlayIndex</code> is not -1, the box is then fitted around its
     * center to the layer's region.
     * 
     * @param fraction The source bounds.
     * @param zoomOut The box that receives the result.
     * @param bounds2 The overlay rect, as defined by {@link #getOverlayBounds()}.
     * @param overlayIndex 0 to fit from the width, any other value except -1 to fit from the height.
     * @param dimmed True to first rescale the leading size by the app's average scale.
     * 
     * @return The <code>zoomOut</code> argument.
     */
    protected BoundingBox applySplitBounds(BoundingBox fraction,
            BoundingBox zoomOut, BoundingBox bounds2, int overlayIndex,
            boolean dimmed) {
        if (bounds2 == null) {
            zoomOut.set(fraction);
        }
        else {
            zoomOut.setFromFractions(fraction, bounds2);
            SceneNode node = getTitleNode();
            // overlayIndex -1 skips the fitting, leaving the mapped box as it is.
            if (node instanceof ImageLayer && overlayIndex != -1) {
                ImageLayer panel = (ImageLayer) node;
                Grid region = panel.getRegion();
                float left = zoomOut.getX();
                float top = zoomOut.getY();
                // Width-led fitting. For example, width 200 times the region scale 0.5 gives
                // height 100. If only 80 is available, width shrinks to 200 * 80 / 100 = 160 and
                // the height becomes 80. Both spans stay centred on getX() and getY().
                if (overlayIndex == 0) {
                    float width = zoomOut.getWidth();
                    if (dimmed) {
                        // This rescales by the ratio of the average scale to scale 0. An average
                        // of 1.5 with scale 0 at 1 turns width 200 into 300.
                        width *= getApp().getAverageScale() / getApp().getScale(0);
                        float d = width / 2f;
                        zoomOut.minX = left - d;
                        zoomOut.maxX = left + d;
                    }
                    // A flipped frame swaps which region scale is used.
                    float scale = (LayoutUtil.isFlipped(panel.getFrame()) ? region
                            .getAspectRatio() : region.getInverseAspectRatio())
                            * width;
                    float height = zoomOut.getHeight();
                    if (scale > height) {
                        width = width * (height / scale);
                        float d = width / 2f;
                        zoomOut.minX = left - d;
                        zoomOut.maxX = left + d;
                        scale = height;
                    }
                    float d = scale / 2f;
                    zoomOut.minY = top - d;
                    zoomOut.maxY = top + d;
                }
                else {
                    // Height-led fitting. For example, height 100 times scale 2 gives width 200.
                    // If the mapped width is 150, height shrinks to 75 and width stays 150.
                    // Otherwise width becomes the scaled value.
                    float height = zoomOut.getHeight();
                    if (dimmed) {
                        height *= getApp().getAverageScale() / getApp().getScale(1);
                        float d = height / 2f;
                        zoomOut.minY = top - d;
                        zoomOut.maxY = top + d;
                    }
                    float scale = (LayoutUtil.isFlipped(panel.getFrame()) ? region
                            .getInverseAspectRatio() : region.getAspectRatio())
                            * height;
                    float width = zoomOut.getWidth();
                    if (scale > width) {
                        height = height * (width / scale);
                        float d = height / 2f;
                        zoomOut.minY = top - d;
                        zoomOut.maxY = top + d;
                    }
                    else {
                        width = scale;
                    }
                    float d = width / 2f;
                    zoomOut.minX = left - d;
                    zoomOut.maxX = left + d;
                }
            }
        }
        return zoomOut;
    }

    /**
     * Passes the specified bounds to the layouts of the title and overlay nodes.
     */
    @Override
    public void layoutBounds(BoundingBox bounds) {
        SceneNode titleNode = getTitleNode();
        SceneNode overlayNode = getOverlayNode();
        if (titleNode != null) {
            // The int casts truncate, so minX 10.7 becomes 10 and a width of 99.9 becomes 99. Both
            // nodes get the same rectangle.
            handleFocus(titleNode).setBounds((int) bounds.minX,
                    (int) bounds.minY, (int) bounds.getWidth(),
                    (int) bounds.getHeight());
        }
        if (overlayNode != null) {
            handleFocus(overlayNode).setBounds((int) bounds.minX,
                    (int) bounds.minY, (int) bounds.getWidth(),
                    (int) bounds.getHeight());
        }
    }

    /**
     * Looks up the bounds named <code>bounds</code>; unless they are the unit box and full overlay bounds are disabled,
     * applies them (mapped into the controller coverage when a renderer is present) together with the coverage named
     * <code>secondaryBounds</code>.
     */
    public void showOverlay(String bounds, String secondaryBounds) {
        SocialScene app = (SocialScene) getApp();
        PropertySet props = app.getBuffer();
        BoundingBox bbox = app.getBox(bounds);
        // getBox must not return null here. A unit box is applied only when
        // "sceneOverlayBBoxFullEnabled" is true.
        if (!bbox.isUnit()
                || props.getBoolean("sceneOverlayBBoxFullEnabled")) {
            if (getGame().hasRenderer()) {
                BoundingBox clip = new BoundingBox();
                // The box is mapped into the controller coverage only when a renderer is present.
                // Otherwise it is used unmapped.
                clip.setFromFractions(bbox, new BoundingBox(app
                        .getBox("sceneOverlayControllerBBoxCoverage")));
                bbox = clip;
            }
            setBounds(bbox, props.getInt("sceneOverlayBBoxDir"));
            setSavedBounds(app.getBox(secondaryBounds));
        }
    }

    /**
     * Calls {@link #showOverlay(String, String)} with the default overlay coverage.
     */
    public final void showBoundingBox(String name) {
        showOverlay(name, "sceneOverlayBBoxCoverage");
    }

    /**
     * Calls {@link #showBoundingBox(String)} with the medium overlay bounds.
     */
    public final void showMediumBBox() {
        showBoundingBox("sceneOverlayBBoxMedium");
    }

    /**
     * Returns true if {@link #getOverlayBounds()} returns null.
     */
    @Override
    public boolean isFullScreen() {
        return getOverlayBounds() == null;
    }

    /**
     * Returns the app's style 0 if {@link #isFullScreen()} returns true, otherwise style 3.
     */
    protected TextLayout getPrimaryStyle() {
        return isFullScreen() ? getApp().getNode(0) : getApp()
                .getNode(3);
    }

    /**
     * Returns the app's style 2 if {@link #isFullScreen()} returns true, otherwise style 4.
     */
    protected TextLayout getSecondaryStyle() {
        return isFullScreen() ? getApp().getNode(2) : getApp()
                .getNode(4);
    }

    /**
     * If the superclass does not handle the node, the node is the title or overlay child and the scene is not
     * inactive, the result of {@link #advanceFocus()} is returned.
     */
    @Override
    protected boolean canHandle(SceneNode node) {
        boolean handled = super.canHandle(node);
        // The comparison uses the titleNode and overlayNode fields, not children 0 and 1.
        // advanceFocus runs only when the superclass declined and the scene is active.
        boolean transfer = !handled
                && (node == titleNode || node == overlayNode)
                && !isInactive();
        return transfer ? advanceFocus() : handled;
    }

    /**
     * Lets the scene manager handle action 1 if this is its current view; otherwise finishes this scene and returns
     * true.
     */
    protected boolean advanceFocus() {
        AppScreen screen = getSceneManager();
        if (screen.getCurrentView() == this) {
            // When this is the current view, the scene manager's answer is returned. Otherwise the
            // scene finishes and the result is always true.
            return screen.handleAction(1);
        }
        finishNow();
        return true;
    }

    /**
     * Renders the title and overlay nodes.  A child that is both a {@link Painter} and a {@link NodeProvider} paints
     * itself; other children are drawn by their {@link LayoutNode}.  If neither child paints itself, this scene is drawn
     * by one layout instead.
     */
    @Override
    public void layoutScene(Gfx output, Transform base, int flags) {
        // Nothing is drawn unless flag 1024 is set.
        if (hasFlag(1024)) {
            SceneNode title = getTitleNode();
            SceneNode overlay = getOverlayNode();
            boolean titlePainter = isCustomRenderable(title);
            boolean overlayPainter = isCustomRenderable(overlay);
            LayoutNode titleRenderer = handleFocus(title);
            LayoutNode overlayRenderer = handleFocus(overlay);
            if (titlePainter || overlayPainter) {
                int alpha = getAlpha();
                if (alpha != 0xff) {
                    // The multiply comes before the divide to keep precision: flags 200 at alpha
                    // 128 gives 25600 / 255 = 100. Products above Integer.MAX_VALUE overflow, so
                    // flags must stay below about 8.4 million. The single-layout path below
                    // receives flags unscaled.
                    flags = (flags * alpha) / 0xff;
                }
                if (titlePainter) {
                    renderNode(output, base, flags, title);
                }
                else if (title != null) {
                    renderNodeWithRenderer(output, base, flags, titleRenderer,
                            title);
                }
                if (overlayPainter) {
                    renderNode(output, base, flags, overlay);
                }
                else if (overlay != null) {
                    renderNodeWithRenderer(output, base, flags, overlayRenderer,
                            overlay);
                }
            }
            else {
                // handleFocus returns null only when the app's default layout is null. In that
                // case the overlay's layout is tried next.
                if (titleRenderer == null) {
                    titleRenderer = overlayRenderer;
                }
                if (titleRenderer != null && (title != null || overlay != null)) {
                    // The whole scene is drawn once through a single layout, not each child
                    // separately.
                    renderNodeWithRenderer(output, base, flags, titleRenderer, this);
                }
            }
        }
    }

    /**
     * Returns the layout of the specified node if it provides one, otherwise the app's default layout.
     */
    private LayoutNode handleFocus(SceneNode child) {
        LayoutNode result;
        LayoutNode available = getApp().getNode();
        if (child instanceof NodeProvider) {
            LayoutNode r = ((NodeProvider) child).getNode();
            if (r != null) {
                result = r;
            }
            else {
                result = available;
            }
        }
        else {
            result = available;
        }
        return result;
    }

    /**
     * Determines if {@link Painter#paint(Gfx, Transform, int)} should be used to render the specified node.
     */
    private boolean isCustomRenderable(SceneNode node) {
        return node instanceof Painter && node instanceof NodeProvider;
    }

    /**
     * Calls {@link Painter#paint(Gfx, Transform, int)} on <code>node</code>.
     */
    private void renderNode(Gfx output, Transform base, int flags,
            SceneNode node) {
        ((Painter) node).paint(output, base, flags);
    }

    /**
     * Uses the specified renderer to render the node, adjusting its flags from flags 0x00400000 and 0x00800000 of
     * word 3.
     */
    private void renderNodeWithRenderer(Gfx output, Transform base,
            int flags, LayoutNode renderer, SceneNode node) {
        int sceneFlags = renderer.toFlag(false);
        // Bit 2 is added when flag 0x00400000 of word 3 is set. Bit 4 is kept only when 0x00800000
        // is set. For example, 5 becomes 7, and then 3 if 0x00800000 is clear.
        if (hasFlagWord(3, 0x00400000)) {
            sceneFlags |= 2;
        }
        renderer.render(output, node, flags, !hasFlagWord(3,
                0x00800000) ? sceneFlags & ~4 : sceneFlags);
    }

    /**
     * @return True.
     */
    @Override
    public boolean acceptsIndex(int kind) {
        return true;
    }

    /**
     * Returns 1.
     */
    @Override
    public int countAccepts(SceneNode entry, int listener) {
        return 1;
    }

    /**
     * Returns the node passed to {@link #attachOverlay(SceneNode)} in {@link #onEnter()}; none by default.
     */
    protected SceneNode getDefaultChild() {
        return null;
    }

    /**
     * @return 4.
     */
    @Override
    protected int defaultWordCount() {
        // Word 3 holds this class's option flags, so the count must stay at least 4.
        return 4;
    }
 }
