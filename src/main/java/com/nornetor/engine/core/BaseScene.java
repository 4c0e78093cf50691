package com.nornetor.engine.core;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundEmitter;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.q.stack.Paints;
import com.nornetor.engine.collections.Grid2D;
import com.nornetor.d.flags.FlagArray;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.gfx.Focusable;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Module;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.scene.mesh.ViewportUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.TextureListener;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.inapp.PurchaseEvent;
import com.nornetor.inapp.PurchaseListener;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.d.resource.store.LocalizedStrings;
import com.nornetor.charset.LocaleTags;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.al.layout.MultiTouchNode;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.text.StringUtils;

/**
 * The base controller that manages the stack of screens of an application.
 */
public abstract class BaseScene extends FlagArray implements Focusable, Disposable, IntListener, PurchaseListener {

    // Flags in word 0:
    // 1: viewport needs updating
    // 2: overlay needs drawing

    /**
     * A reference to the parent engine
     */
    private final GameEngine engine;

    /**
     * The sound emitter object
     */
    private SoundEmitter renderer;

    /**
     * The message waiting to be dispatched
     */
    private Sprite pendingMessage;

    /**
     * A stack of screens ordered according to traversal
     */
    private Grid2D sceneStack = new Grid2D(8, 16, new ScreenArrayFactory());

    /**
     * The view kind of the last screen left
     */
    private int currentSceneId = -1;

    /**
     * The view version of the last screen left
     */
    private int currentSceneVersion = -1;

    /**
     * The pending viewport width
     */
    private int offsetX;

    /**
     * The pending viewport height
     */
    private int offsetY;

    /**
     * The viewport rectangle
     */
    private Rect2D viewport = new Rect2D();

    /**
     * The rectangle description of the current camera
     */
    private Rect2D camera = new Rect2D();

    /**
     * The current state controller
     */
    private PersistentState controller;

    /**
     * The scene's configuration options
     */
    private final PropertySet options = new PropertySet(16);

    /**
     * Pending conditions run against the controller
     */
    private ObjectArray pendingActions = new ObjectArray(4, 8);

    /**
     * The scene factory associated with this client
     */
    private ScreenManager sceneFactory;

    /**
     * A controller ID to switch to on the next update
     */
    private String localeToApply;

    /**
     * An object that will hold a snapshot of the current
     * screen after it's rendered
     */
    private TextureListener overlay;

    /**
     * Creates a new scene controller
     *
     * @param engine The scene controller's parent engine
     */
    public BaseScene(GameEngine engine) {
        this.engine = engine;
        // The engine is assigned first because initOptions reads its mixer, render pass and
        // settings. This runs inside the constructor, before any subclass fields are initialised.
        initOptions(options);

        sceneFactory = createSceneFactory();
        // The emitter may be null and is only enabled when present.
        renderer = createRenderer(engine.getAudio());
        if (renderer != null) {
            renderer.enable();
        }
    }

    /**
     * Cleans up object resources
     */
    @Override
    public void dispose() {
        // The controller is disposed but stays referenced by getController.
        updateController();
    }

    /**
     * Unregisters from the purchase manager and disposes the current controller
     */
    protected void updateController() {
        PurchaseManager purchaseService = engine.getPurchases();
        if (purchaseService != null) {
            purchaseService.removeListener(this);
        }
        final PersistentState ctrl = getController();
        if (ctrl != null) {
            ctrl.dispose();
        }
    }

    /**
     * Returns the parent engine
     *
     * @return A GameEngine object
     */
    public final GameEngine getEngine() {
        return engine;
    }

    /**
     * Invoked when the scene is initialized
     */
    protected void onInit() {
        // The initial controller "0" is created before the locale is applied. The purchase
        // listener is only registered after both steps.
        switchController("0");
        applyLocale();
        PurchaseManager purchaseService = engine.getPurchases();
        if (purchaseService != null) {
            purchaseService.addListener(this);
        }
    }

    /**
     * Activates the selected locale
     */
    protected void applyLocale() {
        PropertySet options = getOptions();
        String langList = options.getString("LOCALES_ENABLED");
        // The default list "en" needs no work. Any other list, even "en,de", becomes the supported
        // set. If the current language is not in the list, the first tag is used; for example,
        // with "de,fr" and current "en" the result is "de".
        if (!langList.equals("en")) {
            LocalizedStrings strings = engine.getLocalization();
            String[] locales = LocaleTags.splitTags(langList);
            int languageIndex = StringUtils.indexOf(locales, strings.getLanguage());
            strings.setSupportedLanguages(locales);
            if (languageIndex == -1) {
                strings.setLanguage(locales[0]);
            }
        }
    }

    /**
     * Called when the engine stops and the scene is hidden; forwards to the top screen.
     */
    public void onSceneHide() {
        final AppScreen m = getTopScene();
        if (m != null) {
            m.onSceneHide();
        }
    }

    /**
     * Called when the engine starts and the scene is shown; forwards to the top screen.
     */
    public void onSceneShow() {
        final AppScreen m = getTopScene();
        if (m != null) {
            m.doNothing();
        }
    }

    /**
     * Called on the first tick after the engine starts, when its pause ends; forwards to the top
     * screen.
     */
    public void onSceneResume() {
        final AppScreen m = getTopScene();
        if (m != null) {
            m.onSceneResume();
        }
    }

    /**
     * Updates the controller and the top screen, then handles the pending
     * viewport change, messages and overlay.
     */
    @Override
    public void transformFromIndex(int sceneFrame) {
        final AppScreen screen = getTopScene();
        if (screen == null) {
            // With an empty stack and no screen requested (as the start requests the init screen
            // 1901), the closing screen is queued. It is processed further down in this same call.
            if (!hasPendingMessage())
                setPendingMessage(new Sprite(1900, 1));
        } else {
            // Check if there's a controller ready to go
            PersistentState ctrl = getController();
            if (ctrl != null) {
                ctrl.transformFromIndex(sceneFrame);
                // The size is checked outside the lock to skip synchronising when nothing is
                // queued. The loop rechecks it under the lock.
                if (pendingActions.getSize() > 0) {
                    // Run the queued conditions against the controller
                    synchronized (pendingActions) {
                        while (pendingActions.getSize() > 0) {
                            ((StateCondition) pendingActions.take(0)).canLoad(ctrl);
                        }
                    }
                }
            }
            // The controller and its queued conditions are always updated before the top screen.
            screen.transformFromIndex(sceneFrame);

            // Switch to a pending controller
            if (localeToApply != null) {
                // The field holds a controller ID. It is cleared right after switching so the
                // switch happens once. A top screen of kind 521 is advanced in place; otherwise a
                // message asking for kind 521 is queued.
                switchController(localeToApply);
                localeToApply = null;
                if (screen.getCurrentView().getX() == 521) {
                    screen.openNext();
                } else {
                    setPendingMessage(new Sprite(4, new ScreenParams(521)));
                }
            }
        }
        // Flag 1 is set by setOffset and cleared by setViewport, so the size stored in offsetX and
        // offsetY is applied once per request.
        if (hasAnyFlag(1)) {
            setViewport(0, 0, offsetX, offsetY);
        }
        // The field is cleared before processing. A message queued while one is being processed is
        // therefore kept and handled in the next pass of this loop.
        while (hasPendingMessage()) {
            Sprite pendingMessage = this.pendingMessage;
            this.pendingMessage = null;
            processMessage(pendingMessage);
        }
        // The scales default to 1 without a list scene. The flag is cleared before drawing, so the
        // overlay is drawn once per request.
        if (hasAnyFlag(2)) {
            ListScene listScene = engine.getListScene();
            float averageScale = 1, scaleY = 1;
            if (listScene != null) {
                averageScale = listScene.getAverageScale();
                scaleY = listScene.getScale(1);
            }
            BoundingBox box = listScene != null ? listScene.getBox("sceneOverlayControllerBBoxCoverage") : null;
            removeFlags(2);
            if (box == null) {
                return;
            }

            // The overlay size is the camera size times the box fraction: a 1280-wide camera and a
            // box width of 0.5 give 640.
            engine.getFontManager().setViewport(
                    camera.width * box.getWidth(),
                    camera.height * box.getHeight(),
                    averageScale,
                    scaleY,
                    engine.getScreenManager().getRangeMid());
        }
    }

    /**
     * Renders the canvas using the given {@code Gfx} instance.
     *
     * @param gc A {@code Gfx} object
     */
    final void drawWith(Gfx gc) {
        // The bounds are set before painting so the screen draws inside the current viewport.
        gc.setBounds(viewport.x, viewport.y, viewport.width, viewport.height);
        final AppScreen scene = getTopScene();
        if (scene != null) {
            scene.paint(gc, Paints.DEFAULT, 255);
        }
        // The capture runs after painting, so the snapshot holds this frame. The listener is
        // dropped even when no bitmap is returned, so trySetOverlay can accept a new one.
        if (overlay != null && scene != null) {
            Bitmap2 b2d = scene.loadSceneFromCanvas();
            if (b2d != null) {
                overlay.onTextureChanged(b2d);
            }
            overlay = null;
        }
    }

    /**
     * Instructs the engine to capture a canvas onto the given
     * listener object.
     *
     * @param cub The listener that accepts the canvas
     * @return {@code true} if no other object is waiting for a texture; {@code false} otherwise
     */
    public boolean trySetOverlay(TextureListener cub) {
        // Only one listener can wait at a time. Later callers get false until drawWith has served
        // the current one.
        if (this.overlay == null) {
            this.overlay = cub;
            return true;
        }
        return false;
    }

    /**
     * Translates the given scene message to an action on the current stack
     *
     * @param msg The descriptor for the scene
     */
    private void processMessage(Sprite msg) {
        final int w = msg.getWidth();
        final int h = msg.getHeight();
        final int tx = msg.getFlags();
        final ScreenParams args = msg.getOwner();
        AppScreen topScene = getTopScene();
        boolean pop = false;

        // Unless message flag 2 is set, the current top screen is replaced: it is popped here and
        // disposed in exitScene because pop is true.
        if (!FlagUtils.hasAllFlags(tx, 2) && !sceneStack.isEmpty()) {
            sceneStack.pop();
            pop = true;
        }
        AppScreen scene;
        // Flag 4 returns to a screen already on the stack instead of building a new one.
        if (FlagUtils.hasAllFlags(tx, 4)) {
            final int sceneID = args.getScreenId();
            if (sceneID != -1) {
                // Pop until a screen of the requested kind is found
                scene = null;
                boolean found = false;
                // Screens above the first one of the requested kind are disposed. The match is
                // kept and pushed again below.
                while (!found && !sceneStack.isEmpty()) {
                    scene = (AppScreen) sceneStack.pop();
                    if (scene.getCurrentView().getX() == sceneID) {
                        found = true;
                        continue;
                    }
                    scene.dispose();
                }
                if (!found) {
                    // Not on the stack: it is built, as a regular message builds it.
                    scene = sceneFactory.createScreen(w, h, args);
                }
            } else if (sceneStack.isEmpty()) {
                // Back from the last screen: the stack stays empty, and the closing screen follows
                // in transformFromIndex.
                exitScene(topScene, pop);
                return;
            } else {
                // No kind given: reuse the screen now on top
                scene = (AppScreen) sceneStack.lastElement();
                scene.getKind();
                scene.clearTarget();
                if (topScene.isFullScreen()) {
                    detachScene(engine.getResources(), scene);
                }
                sceneStack.pop();
                pop = true;
            }
        } else {
            // Regular message
            scene = sceneFactory.createScreen(w, h, args);
        }

        // Clean up before we launch the next scene
        AppScreen scene2 = scene;
        // For the very first message there is no top screen, so no exit, attach or detach happens.
        if (topScene != null) {
            exitScene(topScene, pop);
            ResourceBank rb = engine.getResources();
            if (!scene2.hasFlagWord(3, 2)) {
                attachScene(rb, scene2);
            } else {
                scene2.removeFlagsAt(3, 2);
            }
            rb.dispatchMode(0, 0);
            // A bank that still has pending work counts like pending labels and keeps the screen
            // attached.
            boolean hasPendingLabels = scene2.isSuspended();
            if (hasPendingLabels) {
                scene2.setSuspended(false);
            } else {
                if (rb.getPendingCount() > 0) {
                    hasPendingLabels = true;
                }
            }
            if (hasPendingLabels) {
                if (!scene2.isFullScreen()) {
                    // A screen that is not full screen is temporarily replaced by one built with
                    // its mode and argument, which renders the bank.
                    final ScreenParams clp = new ScreenParams(scene2.getMode(), scene2.getModeArg(), new ViewConfig());
                    final AppScreen he = sceneFactory.createScreen(1906, 0, clp);
                    he.renderCurrent(rb);
                    scene2 = he;
                }
            } else {
                detachScene(rb, scene2);
            }
        }

        // Dispatch event queue
        engine.runPendingEvents();

        // Update audio service
        AudioMixer mixer = engine.getAudio();
        if (mixer != null) {
            mixer.onRender();
        }

        // When a substitute screen was created, it goes on top. The requested screen is only
        // pushed beneath it, with its word-3 flag 2 cleared, if the substitute is full screen.
        if (scene != scene2) {
            // A different screen replaces the requested one
            if (scene2.isFullScreen()) {
                final Sprite tag = scene2.getCurrentRequest();
                if (tag != null) {
                    // A copy is dispatched so the screen's own current request stays unchanged.
                    final Sprite dpc = (Sprite) tag.copy();
                    dpc.removeFlags(7);
                    dpc.addFlags(4);
                    scene2.dispatchRequest(dpc);
                }
                sceneStack.add(scene);
                scene.removeFlagsAt(3, 2);
            }
            scene2.getKind();
            scene2.clearTarget();
            scene = scene2;
        }
        // Only the screen that ends on top is entered. A screen pushed beneath it gets no
        // enterScene call.
        sceneStack.add(scene);
        enterScene(scene);
    }


    // ----- Focusable --------------------------------------------------

    /**
     * Returns the renderer of the engine's list scene.
     *
     * @return A Module object
     */
    @Override
    public final Module getFocusTarget() {
        final ListScene listener = engine.getListScene();
        return listener != null ? listener.getRenderer() : null;
    }

    // ----- Scene stack management -------------------------------------

    /**
     * Queues a copy of the given message for processing.
     *
     * @param m The message to queue
     */
    protected final void setPendingMessage(Sprite m) {
        // A copy is stored so the caller may reuse its sprite. There is one slot, so a second call
        // before processing replaces the first message.
        pendingMessage = (Sprite) m.copy();
    }

    /**
     * Returns a boolean indicating whether a message is pending
     *
     * @return {@code true} if a message is yet to be processed; {@code false} otherwise
     */
    protected final boolean hasPendingMessage() {
        return pendingMessage != null;
    }

    /**
     * Returns the top scene on the stack, or null
     * if the stack is empty.
     *
     * @return An AppScreen object
     */
    public final AppScreen getTopScene() {
        return sceneStack.isEmpty() ? null : (AppScreen) sceneStack.lastElement();
    }

    /**
     * Returns the number of scenes on the stack.
     *
     * @return an integer value
     */
    protected final int getSceneCount() {
        return sceneStack.getSize();
    }

    /**
     * Returns the scene at the given depth, 0 being the top.
     *
     * @param level an integer value
     */
    protected final AppScreen getSceneFromTop(int level) {
        // Level 0 is the top and levels must be below the count: with 3 screens, level 2 is index
        // 0, the bottom.
        return (AppScreen) sceneStack.elementAt(sceneStack.getSize() - level - 1);
    }

    /**
     * Returns the view kind of the last screen left
     *
     * @return an integer containing a scene ID
     */
    public final int getCurrentSceneId() {
        // Screens of kind 520 never update this value, so it keeps the last other screen left.
        return currentSceneId;
    }

    /**
     * Returns the view version of the last screen left.
     *
     * @return an integer value
     */
    public final int getCurrentSceneVersion() {
        return currentSceneVersion;
    }

    /**
     * Queues a back request.
     *
     * @return {@code true} always
     */
    public final boolean requestBack() {
        setPendingMessage(new Sprite(1901, 1));
        return true;
    }

    /**
     * Returns whether the pending viewport width is zero
     *
     * @return {@code true} if the pending viewport width is zero; {@code false} otherwise
     */
    public final boolean isOffsetZero() {
        // Only the pending width is tested.
        return offsetX == 0;
    }

    /**
     * Fills the given rectangle with the coordinates
     * of the current camera.
     *
     * @param generic The Rect2D object to fill
     */
    public final void applyCamera(Rect2D generic) {
        generic.copyFrom(camera);
    }

    /**
     * Stores the pending viewport size and marks the viewport for updating.
     *
     * @param sx the viewport width
     * @param ex the viewport height
     */
    protected void setOffset(int sx, int ex) {
        offsetX = sx;
        offsetY = ex;
        // The viewport itself changes only on the next transformFromIndex.
        addFlags(3);
    }

    /**
     * Configures the viewport.
     *
     * @param x            an integer value
     * @param y            an integer value
     * @param cw           an integer value
     * @param cl           an integer value
     */
    public void setViewport(int x, int y, int cw, int cl) {
        // The pending flag is cleared first, so a direct call also cancels a queued update.
        removeFlags(1);
        viewport.set(x, y, cw, cl);
        final Rect2D bounds = camera;
        final RenderPass renderPass = engine.getRenderPass();
        int style = (renderPass != null) ? renderPass.getConfig().getInt("stereo3DType") : 0;
        // Stereo type 2 splits the viewport into the camera rectangle; any other type uses the
        // whole viewport. The camera then sizes the list scene, the engine bounds and the top
        // screen.
        if (style == 2) {
            ViewportUtil.splitViewport(viewport, bounds, style, 0);
        } else {
            bounds.copyFrom(viewport);
        }

        ListScene listener = engine.getListScene();
        if (listener != null) {
            listener.setSize(bounds.width, bounds.height);
        }
        engine.applyClip(bounds);

        final AppScreen top = getTopScene();
        if (top != null) {
            top.setRegion(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    // ----- Scenes -----------------------------------------------------

    /**
     * Notifies the object that a scene has been pushed on the stack
     *
     * @param scene The scene being processed
     */
    protected void enterScene(AppScreen scene) {
        // Dispatch the open notification
        scene.open();
        onSceneEnter(scene);

        if (scene.getX() != 1900 && !scene.isFullScreen()) {
            addFlags(4);
        }
        if (scene.getCurrentView().getX() == 521) {
            addFlags(8);
        }
        if (!hasAnyFlag(8) && engine.hasRenderer()) {
            scene.getView().removeFlagsAt(3, 4194304);
        }

        // Layout, the first update and the input root are skipped while a message is pending,
        // since the processing loop will replace this screen.
        if (!hasPendingMessage()) {
            scene.setRegion(camera.x, camera.y, camera.width, camera.height);
            scene.transformFromIndex(0);
            Node root = scene.peekComponent();
            InputManager input = engine.getInputManager();
            if (root != null) {
                if (root instanceof MultiTouchNode) {
                    ((MultiTouchNode) root).resetSlots();
                }
                input.setEventSink(root);
            }
            // Engine flag 2 is only set for a screen that actually became active here.
            engine.addFlags(2);
        }
    }

    /**
     * Leaves the given scene and records its view kind and version.
     *
     * @param scene the scene being left
     * @param close whether the scene is disposed
     */
    private void exitScene(AppScreen scene, boolean close) {
        final ResourceBank context = engine.getResources();
        // A null screen or one with ID -1 is ignored entirely, including the last-left record.
        if ((scene == null ? -1 : scene.getX()) != -1) {
            if (scene.isFullScreen()) {
                detachScene(context, scene);
            }
            scene.leave();
            // Runs after leave and before any dispose: what the screen changed is saved.
            getController().saveIfChanged();
            if (close) {
                scene.dispose();
            }
            final com.nornetor.d.al.animation.BaseScene game = scene.getCurrentView();
            if (game.getX() != 520) {
                currentSceneId = game.getX();
                currentSceneVersion = game.getY();
            }
        }
    }

    /**
     * Registers the given scene with the given resource context.
     *
     * @param scene The scene object to register
     */
    protected void attachScene(ResourceBank context, AppScreen scene) {
        scene.render(context);
        engine.getLocalization().updateIndices(context);
        ResourceUtil.notifyHandler(engine.getAdvertManager(), context, scene);
    }

    /**
     * Removes the given scene from the given resource context.
     *
     * @param scene The scene to remove
     */
    protected void detachScene(ResourceBank context, AppScreen scene) {
        scene.onBankChanged(context);
        engine.getLocalization().onBankChanged(context);
        ResourceUtil.runHandler(context, engine.getAdvertManager());
    }

    /**
     * Notifies this controller that a scene is being entered.
     *
     * @param scene the scene being entered
     */
    protected void onSceneEnter(AppScreen scene) {
    }

    /**
     * A hook method that is called for purchase events
     *
     * @param event an event object describing the transaction
     */
    @Override
    public void onPurchaseEvent(PurchaseEvent event) {
    }

    /**
     * Instructs the object that the given persistent state has been
     * loaded and activated.
     *
     * @param ctrl The newly loaded controller
     */
    protected void onControllerAttached(PersistentState ctrl) {
    }

    /**
     * Fills the given property set with the default options.
     *
     * @param cfg The property set to fill
     */
    protected void initOptions(PropertySet cfg) {
        // "en" is the value that applyLocale treats as nothing to do.
        cfg.set("LOCALES_ENABLED", (Object) "en");
        cfg.setBoolean("LOCALE_CHANGE_ENABLED", true);
        AudioMixer audio = engine.getAudio();
        if (audio != null) {
            // AUDIO_ENABLED is left unset when there is no mixer.
            cfg.setBoolean("AUDIO_ENABLED", audio.getSettings().getBoolean("supportAudio"));
        }
        cfg.setBoolean("VIBRATION_ENABLED", false);
        cfg.setBoolean("MOTION_SENSING_ENABLED", false);
        cfg.setInt("FRAME_RATE", 30);
        final RenderPass renderPass = engine.getRenderPass();
        cfg.setBoolean("STEREO_3D_ENABLED", (renderPass != null) && renderPass.isStereo3D());
        cfg.setBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED", true);
        // TV platforms get 0x30, which keeps only the top two of the six bits in 0x3F.
        int links = engine.getSettings().getBoolean("PLATFORM_IS_TV") ? 0x30 : 0x3F;
        cfg.setInt("EXTERNAL_LINKS_ENABLED", links);
        cfg.setBoolean("SCREEN_ADD_SCENE_TRANSPARENCY", false);
    }

    /**
     * Returns the current options.
     *
     * @return A PropertySet object
     */
    public final PropertySet getOptions() {
        return options;
    }

    /**
     * Creates a controller with the given ID.
     *
     * @param id The name of the controller to create
     * @return A PersistentState object
     */
    protected PersistentState createController(String id) {
        return new PersistentState(engine, id, createControllerListener());
    }

    /**
     * Switches to the controller with the given ID unless it is already current.
     *
     * @param id The ID of the controller to set
     */
    protected void switchController(String id) {
        // Asking for the current ID does nothing. A new controller loads its saved state before
        // onControllerAttached.
        if (controller == null || !controller.getName().equals(id)) {
            controller = createController(id);
            controller.load();
            onControllerAttached(controller);
        }
    }

    /**
     * Returns the current controller.
     *
     * @return A PersistentState object
     */
    public final PersistentState getController() {
        return controller;
    }

    /**
     * Creates and returns the preference store of a new controller
     *
     * @return A PreferenceStore object
     */
    protected PreferenceStore createControllerListener() {
        return new PreferenceStore(this);
    }

    /**
     * Returns the renderer of audio events
     *
     * @return A SoundEmitter object
     */
    public final SoundEmitter getRenderer() {
        return renderer;
    }

    /**
     * Returns a boolean value indicating whether this object can accept keys
     *
     * @return {@code true} if keys can be sent to this object; {@code false} otherwise
     */
    public boolean canAcceptInput() {
        final AppScreen scene = getTopScene();
        // An empty stack accepts input. Otherwise input is refused while the top view has flag
        // 4096 in word 3.
        return scene == null || !scene.getCurrentView().hasFlagWord(3, 4096);
    }

    /**
     * An empty hook for subclasses.
     */
    protected void onCustomHook() {
    }

    /**
     * Returns whether this object is ready.
     *
     * @return {@code true} in the default implementation
     */
    public boolean isReady() {
        return true;
    }


    /**
     * Creates and returns the sound emitter
     *
     * @param mixer the audio mixer to receive the new sound emitter
     * @return A SoundEmitter object
     */
    protected abstract SoundEmitter createRenderer(AudioMixer mixer);

    /**
     * Creates and returns the factory that builds screens for
     * the messages handled by this object.
     *
     * @return A ScreenManager object
     */
    protected abstract ScreenManager createSceneFactory();

    /**
     * Returns the default number of words for this object.
     *
     * @return an integer value
     */
    @Override
    protected int defaultWordCount() {
        // Word 0 holds the scene flags listed at the top of this class.
        return 2;
    }
}
