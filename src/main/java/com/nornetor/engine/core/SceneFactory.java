package com.nornetor.engine.core;

import com.nornetor.ads.AdvertManager;
import com.nornetor.engine.analytics.AppTracker;
import com.nornetor.audio.AudioMixer;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.gfx.FocusableWidget;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.d.n.texture.ImageSurface;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.d.al.animation.ListScene;

/**
 * The scene factory provides the objects that make up the game engine
 * and its dependencies.
 */
public interface SceneFactory {

    /**
     * Configures the current environment
     */
    public void dispose();

    /**
     * Creates and returns an analytics tracker
     *
     * @param bank The resource bank to associate with the tracker
     * @return An AppTracker object
     */
    AppTracker createAppTracker(ResourceBank bank);

    /**
     * Creates and returns an ad service
     *
     * @param engine The parent engine
     * @return An AdvertManager object
     */
    AdvertManager createAdvertManager(GameEngine engine);

    /**
     * Creates and returns a purchase manager
     *
     * @param engine The parent engine
     * @return A PurchaseManager object
     */
    PurchaseManager createScreen(GameEngine engine);

    /**
     * Creates and returns a game service
     *
     * @param engine     The parent engine
     * @param clientName The name of the client application
     * @return A ServiceBase object
     */
    ServiceBase createService(GameEngine engine, String clientName);

    /**
     * Creates and returns an image surface
     *
     * @param engine The parent engine
     * @return An ImageSurface object
     */
    ImageSurface createInput(GameEngine engine);

    /**
     * Creates and returns a scene controller
     *
     * @param engine The parent engine
     * @return A BaseScene object
     */
    BaseScene createScene(GameEngine engine);

    /**
     * Creates and returns an audio mixer
     *
     * @param engine The parent engine
     * @return An AudioMixer object
     */
    AudioMixer createSettings(GameEngine engine);

    /**
     * Performs additional setup for the given engine
     *
     * @param engine The parent engine
     */
    void initialize(GameEngine engine);

    /**
     * Initializes and returns a view factory
     *
     * @return A Factory object
     */
    Factory createAssets();

    /**
     * Returns the store lookup
     *
     * @return A <code>StoreLookup</code> object
     */
    StoreLookup createLogger();

    /**
     * Returns a focusable widget
     *
     * @return A <code>FocusableWidget</code> object
     */
    FocusableWidget createSound();

    /**
     * Returns a list scene for the engine
     *
     * @param engine The parent engine
     * @return A ListScene object
     */
    ListScene createAudio(GameEngine engine);

    /**
     * Returns the object that renders engine output
     *
     * @param engine The parent engine
     * @return A RenderPass object
     */
    RenderPass createCamera(GameEngine engine);

    /**
     * Returns the engine state version
     *
     * @return an integer value
     */
    int getVersion();
}
