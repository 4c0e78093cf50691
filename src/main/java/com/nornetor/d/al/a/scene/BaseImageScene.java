package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.ParamViewConfig;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.Sprite;

/**
 * Scene that shows the images named by its config labels for config.n ms and then asks for the
 * screen of its config's request, as the publisher, developer and title screens do. The images
 * are one resource group in the engine's bank: requested when the screen prepares its resources
 * (onPrepare), read when the bank has loaded them (loadImages) and released with the scene
 * (disposeImages).
 */
public abstract class BaseImageScene extends SceneTitle {

    /** Resource type of the images in the bank (Bitmap2). */
    private static final int IMAGE_TYPE = 2;

    private final String[] imageNames;
    /** The display time starts once the first required images are loaded. */
    private final int required;
    /** Display time in ms. */
    private final int duration;
    /** Bank handles of the requested images; null until onPrepare has run. */
    private int[] handles;
    private boolean ready;
    private boolean scaled;
    private boolean dismissed;
    /** Scene time shown so far: the sum of the tick deltas since the images were ready. */
    private int shownTime;
    /** Wall-clock time at which the images were ready. */
    private long readyTime;

    /**
     * @param required how many of the first images must be loaded before the display time runs
     * @param duration display time in ms
     */
    protected BaseImageScene(SocialScene parent, int id, int flags, ParamViewConfig config,
            int required, int duration) {
        super(parent, id, flags, config);
        this.imageNames = config.label;
        this.required = required;
        this.duration = duration;
    }

    /**
     * Scaled display time counts the scene's tick deltas, so it stands still while the app does
     * not tick; otherwise it is wall-clock time.
     */
    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    /**
     * Ends the scene on its next update, whatever time is left.
     */
    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    @Override
    public void applyStyle(ResourceBank bank) {
        super.applyStyle(bank);
        onPrepare(bank);
    }

    /**
     * A screen shown in place of another while the bank loads (AppScreen.renderCurrent) sets its
     * view up here instead of through applyStyle.
     */
    @Override
    public void onSetup(ResourceBank bank) {
        super.onSetup(bank);
        onPrepare(bank);
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
        super.onBankChanged(bank);
        loadImages(bank);
    }

    /**
     * Requests every named image from the bank once; later calls find them requested.
     */
    public void onPrepare(ResourceBank bank) {
        if (handles == null && imageNames != null) {
            int count = imageNames.length;
            handles = new int[count];
            for (int i = 0; i < count; i++) {
                handles[i] = bank.load(getApp().translate(imageNames[i]), IMAGE_TYPE, 1);
            }
        }
    }

    /**
     * Checks whether the required images are loaded; subclasses read their images here.
     */
    public void loadImages(ResourceBank bank) {
        if (handles != null && !ready) {
            int count = Math.min(required, handles.length);
            int loaded = 0;
            while (loaded < count && bank.getObjectAt(handles[loaded]) != null) {
                loaded++;
            }
            if (loaded == count) {
                ready = true;
                readyTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Releases the requested images; the bank disposes of each one its last user lets go.
     */
    protected void disposeImages() {
        int[] requested = handles;
        if (requested != null) {
            ResourceBank bank = getGame().getResources();
            for (int i = 0; i < requested.length; i++) {
                bank.releaseHandle(requested[i], true);
            }
            handles = null;
        }
    }

    @Override
    protected void onRelease() {
        disposeImages();
        super.onRelease();
    }

    @Override
    protected void onKindSet(int delta) {
        super.onKindSet(delta);
        // As in TimedScene, only an active scene with no pending screen request is updated. The
        // screen loads the bank a little each frame; until the images are in, or their loads have
        // ended without them, the scene waits.
        if (!getSceneManager().hasPendingRequest() && !isInactive()) {
            ResourceBank bank = getGame().getResources();
            loadImages(bank);
            if (ready) {
                shownTime += delta;
            }
            if (ready || !isLoading(bank)) {
                onUpdate();
            }
        }
    }

    /**
     * Whether a requested image is still queued (flag 1) or being read (flag 64).
     */
    private boolean isLoading(ResourceBank bank) {
        for (int i = 0; handles != null && i < handles.length; i++) {
            if (bank.getHandle(handles[i]) != null && bank.getHandle(handles[i]).hasAnyFlag(65)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once dismissed, or shown for the whole display time, the scene asks for the screen of its
     * config's request, or goes back when it has none.
     */
    protected void onUpdate() {
        if (dismissed || (ready && getShownTime() >= duration)) {
            AppScreen screen = getSceneManager();
            Sprite next = getStyle();
            if (next != null) {
                screen.attach(next);
            } else {
                screen.requestBack();
            }
        }
    }

    protected final int getShownTime() {
        return scaled ? shownTime : (int) (System.currentTimeMillis() - readyTime);
    }
}
