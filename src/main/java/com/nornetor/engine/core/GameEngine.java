/*
 * Assembles every engine subsystem from a SceneFactory in one fixed order, registers each one's
 * loader with a single ResourceBank, and then runs the per-frame loop. Lifecycle callbacks such as
 * onStop and onStart mostly notify subsystems and set flag bits. tick reads those bits on the next
 * frame to refresh the root, reset input or skip updates while paused. tick then updates input,
 * purchases, adverts, services, the scene and audio, and sleeps to pace the frame. It reports
 * whether the frame was on time to recordFrame, which can drop a 60 fps base rate to 30 and raise
 * it back. dispose releases the scene first and the buffer allocator and platform last.
 */
package com.nornetor.engine.core;

import com.nornetor.ads.AdvertManager;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.bitpack.BitArray;
import com.nornetor.d.buffer.BaseBufferAllocator;
import com.nornetor.d.buffer.BufferUtil;
import com.nornetor.d.flags.FlagArray;
import com.nornetor.d.gfx.ClipSetter;
import com.nornetor.d.gfx.Focusable;
import com.nornetor.d.gfx.FocusableWidget;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.Module;
import com.nornetor.d.gfx.Renderable;
import com.nornetor.d.gfx.SceneComponent;
import com.nornetor.text.font.FontManager;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.scene.mesh.StereoNode;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.d.n.texture.ImageSurface;
import com.nornetor.d.n.texture.TextImageLoader;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.log.ConsoleLogSink;
import com.nornetor.d.log.LogSink;
import com.nornetor.d.log.Logger;
import com.nornetor.math.MathImpl;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.AbstractResourceLoader;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.d.aa.persist.RecordStringLoader;
import com.nornetor.d.resource.store.LocalizedStrings;
import com.nornetor.gameservices.ServiceManager;
import com.nornetor.d.tag.Attribute;
import com.nornetor.engine.analytics.AppTracker;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.url.UrlCheck;
import com.nornetor.d.url.UrlUtil;

/**
 * Flag bits inherited from FlagArray carry state between the callbacks and tick: 4 means paused,
 * 16 a pending resume, 2 a pending input reset, 32 frame pacing and 64 the per-tick focus refresh;
 * onActivate sets 1.
 */
public abstract class GameEngine extends FlagArray implements Renderable, UrlCheck, Disposable
{
    /**
     * Per-tick timings in ms: updateDuration covers the subsystem updates, and idleDuration covers
     * the rest of the tick after them, which is runPendingEvents when flag 64 is set.
     */
    private int updateDuration, idleDuration;
    /**
     * frameIndex is the write position into frameHistory and is reset to 0 on each rate switch;
     * frameCount counts every recorded frame and is never reset.
     */
    private int frameCount, frameIndex;
    private long totalElapsed;
    private boolean inEntityUpdate;
    protected boolean exitRequested;
    private Attribute attributes = new Attribute();
    protected final PropertySet properties = new PropertySet(32);
    protected int runState = 0;
    /**
     * Lower bound on each pacing sleep and part of the on-time test; initRenderState sets it to 0
     * when the root content carries flag 128.
     */
    private int minSleepMs = 2;
    /**
     * Long.MIN_VALUE marks that no frame has finished yet, so the first paced frame skips the
     * overrun correction.
     */
    private long lastFrameTime = Long.MIN_VALUE;
    /**
     * One bit per recent frame, true when on time; 240 frames are recorded before recordFrame
     * evaluates a rate change.
     */
    private BitArray frameHistory = new BitArray(240);
    /**
     * ClipSetters kept without duplicates; applyClip pushes bounds to them in registration order.
     */
    ObjectArray clipSetters = new ObjectArray();
    private CommandLineOptions config;
    private SceneFactory platform;
    private final String deviceId;
    private BaseBufferAllocator bufferAllocator;
    private FocusableWidget focusWidget;
    private InputManager input;
    private ResourceBank resources;
    private AudioMixer audio;
    private ImageSurface imageSurface;
    private SceneComponent root;
    private RenderPass renderPass;
    private AppTracker appTracker;
    private FontManager fontManager;
    private LocalizedStrings localization;
    private ServiceManager services;
    private Factory factory;
    private ListScene listScene;
    private StoreLookup storeLookup;
    private PurchaseManager purchases;
    private AdvertManager advertManager;
    private BaseScene baseScene;
    /**
     * baseFrameRate comes from the scene options and stays fixed; frameRate is the current rate,
     * which recordFrame switches between 60 and 30 only when the base is 60.
     */
    private final int baseFrameRate;
    private int frameRate;
    private final boolean frameRateVariable;
    
    public GameEngine(SceneFactory player, CommandLineOptions options) 
    {
        super();
        this.config = (options);
        this.platform = (player);
        // The log sink is installed before anything else is created, so any logging by later steps
        // goes to it.
        Logger.setSink(createDeviceInfo());
        // deviceId must be read here, before initDefaults, which stores it under DEVICE_ID.
        deviceId = getConfigString("DEVICE_ID");
        
        initDefaults(properties);
        initRatings(properties, config);
        // The allocator is made global through BufferUtil before any other subsystem is created.
        bufferAllocator = createDevice();
        BufferUtil.setAllocator(bufferAllocator);
        focusWidget = platform.createSound();
        input = createEventSource();
        // The controller is initialised and given the focus widget as viewport before any
        // resources exist; initEffects runs only near the end, after the scene is created.
        input.initController();
        input.setViewport(focusWidget);
        // A null MathImpl leaves MathUtil's current implementation in place.
        MathImpl mathImpl = createAudio();
        if (mathImpl != null)
            MathUtil.setImpl(mathImpl);
        AbstractResourceLoader loader = createInput();
        resources = (createTaskQueue());
        // Loaders are added in a fixed order: the subclass loader, the record-string loader,
        // audio, images, fonts, localisation, text images, and then the list scene if it is a
        // loader.
        resources.addLoader (loader);
        resources.addLoader (new RecordStringLoader (resources));
        audio = (player).createSettings(this);
        if (audio != null)
            resources.addLoader (audio.getFactory());
        imageSurface = (platform).createInput(this);
        resources.addLoader (imageSurface.getLoader());
        // root is the image surface unless a render pass exists, in which case the render pass
        // replaces it; initRenderState and tick use whichever was chosen.
        root = imageSurface;
        renderPass = (platform).createCamera(this);
        if (renderPass != null)
            root = (renderPass);
        appTracker = (platform).createAppTracker(resources);
        if (appTracker != null)
            resources.configure(1, deviceId + appTracker.getProperties().getLong("AppStartTimeFirst"));
        // getRenderMode reads renderPass, so the render pass must be created before the font
        // manager: mode 1 with a render pass, 0 without.
        fontManager = (createFontManager(this, getRenderMode()));
        resources.addLoader (fontManager);
        localization = (new LocalizedStrings(resources));
        localization.addListener (fontManager);
        resources.addLoader (localization);
        services = createServices(this);
        services.registerProviders(player, this);
        resources.addLoader (new TextImageLoader(resources));
        factory = platform.createAssets();
        listScene = platform.createAudio(this);
        // The renderer is set even when listScene is null; only a listScene that is also a
        // ResourceLoader is added to the bank.
        LayoutNode.setRenderer(listScene);
        if ((listScene) != null)
        {
            if (listScene instanceof ResourceLoader)
                resources.addLoader((ResourceLoader)listScene);
        }
        storeLookup = platform.createLogger();
        if (storeLookup != null)
            storeLookup.bind(localization, player.getVersion());
        purchases = platform.createScreen(this);
        if ((purchases) != null)
        {
            purchases.start();
        }
        advertManager = platform.createAdvertManager(this);
        if ((appTracker) != null)
        {
            // The product string joins APP_NAME and PLATFORM with a hyphen, so "game" and "tv"
            // give "game-tv"; APP_VERSION is passed separately.
            appTracker.setProduct(properties.getString("APP_NAME") + "-" + properties.getString("PLATFORM"), 
                    properties.getString("APP_VERSION"));
            appTracker.onForeground();
        }
        // The platform is initialised only after all subsystems exist, and the scene is created
        // after that; the frame rates are read from the scene options and the settings, so they
        // cannot be set earlier.
        platform.initialize(this);
        baseScene = this.platform.createScene(this);
        baseScene.onInit();
        baseFrameRate = baseScene.getOptions().getInt("FRAME_RATE");
        frameRate = baseFrameRate;
        frameRateVariable = getSettings().getBoolean("FRAME_RATE_VARIABLE");
        input.initEffects();
        if (audio != null)
            audio.update();
        if ((advertManager) != null)
            advertManager.refresh();
        // Both bits start set; clearing 32 stops tick from sleeping and clearing 64 stops it
        // calling runPendingEvents.
        addFlags(32);
        addFlags(64);
        // initRenderState needs baseScene, root and input, so it must run last.
        initRenderState();
    }
    
    public GameEngine(SceneFactory platform)
    {
        this(platform, new CommandLineOptions());
    }
    
    protected final SceneFactory getPlatform()
    {
        return platform;
    }

    /**
     * Called from the constructor while only config and platform have been assigned, so an
     * override must not rely on other engine fields.
     */
    protected LogSink createDeviceInfo()
    {
        return new ConsoleLogSink();
    }
    
    /**
     * Called from the constructor; the returned bank receives every loader the constructor
     * registers.
     */
    public ResourceBank createTaskQueue()
    {
        return new ResourceBank();
    }
    
    public void onActivate()
    {
        services.start();
        baseScene.onCustomHook();
        addFlags(1);
    }
    
    /**
     * Forwards the deactivation to each existing subsystem and sets runState to 1; onReactivate
     * mirrors it and sets runState to 2.
     */
    public void onDeactivate()
    {
        if (appTracker != null)
            appTracker.start();
        services.pause();
        if (purchases != null)
            purchases.onReset();
        if (advertManager != null)
            advertManager.pauseAdverts();
        input.start();
        runState = 1;
    }
    
    public void onReactivate()
    {
        if (appTracker != null)
            appTracker.onResume();
        services.resume();
        if (purchases != null)
            purchases.onPause();
        if (advertManager != null)
            advertManager.startAdverts();
        input.pause();
        runState = 2;
    }
    
    /**
     * Sets the paused bit first, so every later tick skips all updates, then notifies focus,
     * scene, services, purchases, adverts, input and audio.
     */
    public void onStop()
    {
        addFlags(4);
        if (focusWidget != null)
            focusWidget.notifyFocusLost();
        if (baseScene != null)
            baseScene.onSceneHide();
        services.background();
        if (purchases != null)
            purchases.onResume();
        if (advertManager != null)
            advertManager.stopAdverts();
        input.onDetach();
        if (audio != null)
            audio.begin();
    }
    
    public void onStart()
    {
        // 18 is bits 16 and 2. The next tick refreshes the root and resumes the scene, and the
        // following update resets input.
        addFlags(18);
        if (focusWidget != null)
            focusWidget.notifyFocusGained();
        if (baseScene != null)
            baseScene.onSceneShow();
        services.foreground();
        if (purchases != null)
            purchases.onDestroy();
        if (advertManager != null)
            advertManager.destroyAdverts();
        input.onAttach();
        if (audio != null)
            audio.end();
    }
    
    /**
     * True only when an advert manager exists and has an advert ready.
     */
    public boolean isBusy()
    {
        if (advertManager != null)
            return advertManager.hasReadyAdvert();
        return false;
    }
    
    public void requestExit()
    {
        exitRequested = true;
    }
    
    public final boolean isExitRequested()
    {
        return exitRequested;
    }
    
    /**
     * One frame per call; the interval is read once at the start, so a rate change made by
     * recordFrame applies from the next call.
     */
    public void tick()
    {
        int frameInterval = getFrameTimeMs();
        // A pending resume from onStart is handled before the pause check, and it clears bit 4, so
        // the same tick already runs normally.
        if (hasAnyFlag(16))
        {
            root.refresh();
            baseScene.onSceneResume();
            // 20 is bits 16 and 4, so this also ends the paused state set by onStop.
            removeFlags(20);
        }
        boolean vsyncEnabled = hasAnyFlag(32);
        boolean paused = hasAnyFlag(4);
        boolean onTime = true;
        if (paused)
        {
            // While paused the loop only idles in 100 ms steps, and only if pacing is on; no
            // timing state changes and the frame still counts as on time.
            if (vsyncEnabled)
                sleep(100);
        }
        else
        {
            long timestamp = System.currentTimeMillis();
            // The input reset requested by onStart runs once, before the input update.
            if (hasAnyFlag(2))
            {
                removeFlags(2);
                input.reset();
            }
            input.transformFromIndex(frameInterval);
            if (purchases != null)
                purchases.transformFromIndex(frameInterval);
            boolean showAnimation = true;
            if (advertManager != null)
            {
                advertManager.transformFromIndex(frameInterval);
                // While a banner view is shown, the scene update is skipped but the other
                // subsystems still run.
                showAnimation = !advertManager.hasBannerView();
            }
            if (services != null)
                services.transformFromIndex(frameInterval);
            if (showAnimation)
            {
                baseScene.transformFromIndex(frameInterval);
            }
            if (audio != null)
                audio.transformFromIndex(frameInterval);
            updateDuration = (int)(System.currentTimeMillis() - timestamp);
            if (hasAnyFlag(64))
                runPendingEvents();
            long end = System.currentTimeMillis();
            int taskDuration = (int)(end - timestamp);
            idleDuration = taskDuration - updateDuration;
            // sleep for the rest of the frame, less any overrun of the previous one
            if (vsyncEnabled)
            {
                // Example at 60 fps: a 16 ms interval and 5 ms of work leave 11 ms. If the
                // previous frame ended 20 ms ago, the 4 ms overrun is subtracted, so the sleep is
                // 7 ms. Any result below minSleepMs is raised to it.
                int remaining = frameInterval - taskDuration;
                long prev = lastFrameTime;
                if (prev != Long.MIN_VALUE)
                {
                    int elapsed = (int)(end - prev);
                    int frameDelta = elapsed - frameInterval;
                    if (frameDelta > 0)
                        remaining -= frameDelta;
                }
                if (remaining < minSleepMs)
                    remaining = minSleepMs;
                if (remaining > 0)
                    sleep(remaining);
            }
            // The on-time test uses the base rate even while running at 30 fps: with a base of 60,
            // 14 ms of work plus the 2 ms floor reaches 16 ms and counts as late.
            if ((taskDuration + minSleepMs) >= 1000 / getBaseFrameRate())
                onTime = false;
            lastFrameTime = end;
            // totalElapsed adds the nominal interval, not measured time, and only for frames that
            // were not paused.
            totalElapsed += frameInterval;
        }
        recordFrame(onTime);
    }
    
    // Keeps a ring of recent frames and switches between 60 and 30 fps depending on how many were on time
    protected void recordFrame(boolean onTime)
    {
        int size = frameHistory.length();
        int index = frameIndex;
        int count;
        // Until the ring fills, count is the number of earlier entries, so frame 239 still sees
        // 239 and no decision is made; from frame 240 on, the index wraps modulo 240 and count
        // stays 240.
        if (index < size)
            count = index;
        else
        {
            index = index % size;
            count = size;
        }
        if (onTime)
            frameHistory.writeFlag(index, true);
        else
            frameHistory.writeFlag(index, false);
        if (count >= size)
        {
            // countOnes covers all 240 bits, which are all freshly written by the time count
            // reaches 240, even after a reset. Below 0.8, that is fewer than 192 on-time frames,
            // the rate drops to 30; at 0.8 or more it returns to 60.
            float ratio = (float)frameHistory.countOnes() / count;
            if (frameRateVariable)
            {
                // Decisions wait while the scene exists but is not ready.
                if ((baseScene == null) || baseScene.isReady())
                {
                    if (ratio < 0.8F)
                    {
                        if ((baseFrameRate == 60) && (frameRate == 60))
                        {
                            frameRate = 30;
                            // Resetting frameIndex makes the ring refill for another 240 frames
                            // before the next decision, so the rate cannot flip on consecutive
                            // frames.
                            frameIndex = 0;
                        }
                    }
                    else
                    {
                        if ((baseFrameRate == 60) && (frameRate == 30))
                        {
                            frameRate = 60;
                            frameIndex = 0;
                        }
                    }
                }
            }
        }
        frameIndex++;
        frameCount++;
    }
    
    /**
     * Clears focus first, then releases and nulls the scene and each subsystem. root is nulled
     * together with the image surface it may point to, and audio is flushed before disposal.
     * services is disposed but kept, and the buffer allocator and platform go last.
     */
    @Override
    public void dispose()
    {
        getScreenManager().setFocus(null);
        if (baseScene != null)
        {
            baseScene.dispose();
            baseScene = null;
        }
        if (purchases != null)
        {
            purchases.dispose();
            purchases = null;
        }
        if (advertManager != null)
        {
            advertManager.dispose();
            advertManager = null;
        }
        if (storeLookup != null)
        {
            storeLookup.dispose();
            storeLookup = null;
        }
        if (listScene != null)
        {
            listScene.dispose();
            listScene = null;
        }
        if (factory != null)
        {
            factory.dispose();
            factory = null;
        }
        if (fontManager != null)
        {
            fontManager.dispose();
            fontManager = null;
        }
        services.dispose();
        if ((appTracker) != null)
        {
            appTracker.dispose();
            appTracker = null;
        }
        if ((renderPass) != null)
        {
            renderPass.dispose();
            renderPass = null;
        }
        if (imageSurface != null)
        {
            imageSurface.dispose();
            imageSurface = null;
        }
        root = null;
        if (audio != null)
        {
            audio.flush();
            audio.dispose();
            audio = null;
        }
        if (focusWidget != null)
        {
            focusWidget.dispose();
            focusWidget = null;
        }
        if (resources != null)
        {
            resources.dispose();
            resources = null;
        }
        if (input != null)
        {
            input.dispose();
            input = null;
        }
        
        bufferAllocator.dispose();

        platform.dispose();
        platform = null;
    }
    
    /**
     * Refreshes the target of the current focus owner when both exist; inEntityUpdate is true only
     * for the duration of that refresh.
     */
    public void runPendingEvents()
    {
        Focusable widget = (focusWidget).getFocusOwner();
        if (widget != null)
        {
            Module entity = widget.getFocusTarget();
            if (entity != null)
            {
                inEntityUpdate = true;
                entity.refresh();
                inEntityUpdate = false;
            }
        }
    }
    
    @Override
    public final void draw(Gfx canvas)
    {
        if (baseScene != null)
            baseScene.drawWith(canvas);
    }

    /**
     * The new size becomes the scene offset that pollFrame waits on.
     */
    @Override
    public final void onResize(int width, int height)
    {
        if (baseScene != null)
            baseScene.setOffset(width, height);
    }
    
    /**
     * deviceId is already set when this runs. FRAME_RATE_VARIABLE defaults to true, so recordFrame
     * may switch rates unless an override changes it.
     */
    protected void initDefaults(PropertySet defaults)
    {
        defaults.set("DEVICE_ID", deviceId);
        defaults.setBoolean("EXIT_APP_ENABLED", true);
        defaults.setBoolean("PLATFORM_HAS_EXTERNAL_EULA", false);
        defaults.setBoolean("FRAME_RATE_VARIABLE", true);
        defaults.setBoolean("RATE_APP_BUTTON_ENABLED", true);
        defaults.setBoolean("PLATFORM_IS_MOBILE", false);
        defaults.setBoolean("PLATFORM_IS_TV", false);
        defaults.setBoolean("PLATFORM_IS_TABLET", false);
    }
    
    /**
     * Copies only the two rating keys from the command-line options into the settings.
     */
    protected void initRatings(PropertySet properties, CommandLineOptions config)
    {
        properties.copyKey(config, "CPU_RATING");
        properties.copyKey(config, "MEMORY_RATING");
    }

    public final PropertySet getSettings()
    {
        return properties;
    }
    
    /**
     * Never returns null: a missing key yields #UNKNOWN#.
     */
    public final String getConfigString(String name)
    {
        String value = getConfigValue(name);
        if (value == null)
            value = "#UNKNOWN#";
        return value;
    }
    
    public final FocusableWidget getScreenManager()
    {
        return focusWidget;
    }
    
    public final InputManager getInputManager()
    {
        return input;
    }

    public final ResourceBank getResources()
    {
        return resources;
    }

    public final LocalizedStrings getLocalization()
    {
        return localization;
    }

    public final AudioMixer getAudio()
    {
        return audio;
    }

    public final FontManager getFontManager()
    {
        return fontManager;
    }

    public final Factory getFactory()
    {
        return factory;
    }

    public final ListScene getListScene()
    {
        return listScene;
    }

    public final StoreLookup getStoreLookup()
    {
        return storeLookup;
    }

    public final AdvertManager getAdvertManager()
    {
        return advertManager;
    }

    public final PurchaseManager getPurchases()
    {
        return purchases;
    }
    
    public final AppTracker getAppTracker()
    {
        return appTracker;
    }

    public final ImageSurface getImageSurface()
    {
        return imageSurface;
    }

    public final RenderPass getRenderPass()
    {
        return renderPass;
    }

    public final SceneComponent getRoot()
    {
        return root;
    }

    public final ServiceManager getServices()
    {
        return services;
    }

    public final BaseScene getBaseScene()
    {
        return baseScene;
    }

    public final Attribute getInputState()
    {
        return attributes;
    }

    public final int getBaseFrameRate()
    {
        return baseFrameRate;
    }

    public final int getFrameRate()
    {
        return frameRate;
    }

    /**
     * Integer division: 60 fps gives 16 ms and 30 fps gives 33 ms.
     */
    public final int getFrameTimeMs()
    {
        return (1000 / getFrameRate());
    }

    public final int getUpdateDuration()
    {
        return updateDuration;
    }

    public final int getIdleDuration()
    {
        return idleDuration;
    }
    
    /**
     * Needs an app tracker; true when its AppRunNumber property is 0.
     */
    public boolean isFirstRun()
    {
        return (getAppTracker().getProperties().getInt("AppRunNumber") == 0);
    }
    
    /**
     * Scenes with STEREO_3D_ENABLED pass root flag 4 to setContent. When the resulting content has
     * flag 128, the sleep floor becomes 0, which also loosens the on-time test in tick.
     */
    private void initRenderState()
    {
        int rootFlags = 0;
        if (baseScene.getOptions().getBoolean("STEREO_3D_ENABLED"))
            rootFlags = 4;
        root.setContent(this, input, rootFlags);
        if (root.getContent().hasAnyFlag(128))
            minSleepMs = 0;
    }
    
    /**
     * Gives focus to the scene, then waits in 100 ms sleeps until onResize has given it a non-zero
     * offset, and returns its focus target.
     */
    protected Module pollFrame()
    {
        focusWidget.setFocus(baseScene);
        while (baseScene.isOffsetZero())
        {
            sleep(100);
        }
        return (baseScene.getFocusTarget());
    }
    
    public abstract BaseBufferAllocator createDevice();

    public abstract ServiceManager createServices(GameEngine player);

    public abstract FontManager createFontManager(GameEngine player, int mode);

    public abstract String getConfigValue(String key);

    /**
     * Does nothing here; tick and pollFrame call it for every wait, so real pauses depend on an
     * override.
     */
    protected void sleep(int delay)
    {
    }

    public abstract InputManager createEventSource();

    public abstract MathImpl createAudio();

    public abstract AbstractResourceLoader createInput();

    public int getExtraFlags()
    {
        return 0;
    }

    public boolean isMobileDevice()
    {
        return false;
    }

    /**
     * Accepts a URL only when it has a scheme and UrlUtil knows that scheme.
     */
    @Override
    public boolean canLoad(String url)
    {
        String scheme = UrlUtil.getScheme(url);
        return ((scheme != null) && UrlUtil.isKnownScheme(scheme));
    }
    
    @Override
    public final void pause()
    {
    }
    
    @Override
    public final void resume()
    {
    }

    /**
     * Always 800 by 480; the stereo path is used when a render pass exists. Opaque maps to mode 2,
     * otherwise 0.
     */
    public ListScene createListScene(boolean opaque)
    {
        if (renderPass == null)
        {
            return (createMainCamera(800, 480, opaque));
        }
        return (createStereoCamera(800, 480, opaque));
    }

    public ListScene createMainCamera(int width, int height, boolean opaque)
    {
        ImageLoader factory = getImageSurface().getLoader();
        return (SocialScene.create(this, factory,
                (LayoutNode)factory.newObjectOfType(105), width, height, 
                opaque ? 2 : 0));
    }

    /**
     * Requires a render pass; the node is set to mode 1, 2 before the scene is built from the
     * frame state.
     */
    public ListScene createStereoCamera(int width, int height, boolean opaque)
    {
        RenderFactory state = (renderPass).getFrameState();
        StereoNode widget = (StereoNode)state.newObjectOfType(105);
        widget.setMode(1, 2);
        return (SocialScene.create(this, state, widget, width, height, 
                opaque ? 2 : 0));
    }
    
    private int getRenderMode()
    {
        if (renderPass != null)
            return (1);
        return (0);
    }

    public void sendMessage(String name)
    {
        if (appTracker != null)
            appTracker.trackEvent(name);
    }
    
    /**
     * A setter already registered is ignored, so each one receives applyClip once.
     */
    public void addClipSetter(ClipSetter setter)
    {
        if (!clipSetters.contains(setter))
            clipSetters.add(setter);
    }
    
    void applyClip(Rect2D bounds)
    {
        int size = clipSetters.getSize();
        for (int i = 0; i < size; i++)
        {
            ClipSetter widget = (ClipSetter)clipSetters.elementAt(i);
            widget.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * True only when a render pass exists and reports stereo enabled.
     */
    public final boolean hasRenderer()
    {
        RenderPass pass = getRenderPass();
        if (pass != null)
            return ((pass).isStereoEnabled());
        return (false);
    }
    
    public final boolean isTelevision()
    {
        return (getSettings().getBoolean("PLATFORM_IS_TV"));
    }

    public final boolean isTablet()
    {
        return (getSettings().getBoolean("PLATFORM_IS_TABLET"));
    }
}
