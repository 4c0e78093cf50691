package com.nornetor.android.ads;

import com.nornetor.android.view.ViewHolder;
import com.nornetor.ads.AdUnit;
import com.nornetor.ads.AdvertView;
import com.nornetor.ads.TypedAdManager;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.d.gfx.Module;

/**
 * Ad destined for View Holder injection.
 * Attaches the View Holder to the current screen module when shown.
 */
public abstract class AbstractListenerBinder extends AdUnit {
    private Module module; // attached viewer

    public AbstractListenerBinder(TypedAdManager parent, int id, int width, float height) {
        super(parent, id, width, height);
    }

    /**
     * The module is bound only after the superclass accepts the show. This returns true even when
     * there is no module or its slot is taken, so a show can succeed unbound.
     */
    @Override
    protected boolean tryShow(AppScreen rootModule, AdvertView bankAd) {
        if (super.tryShow(rootModule, bankAd)) {
            Module module = rootModule.getScreenStack().getFocusTarget();
            if (module != null) {
                ViewHolder holder = (ViewHolder) module.query(1);
                // If the module's holder slot is free or already holds ours, attach to it now
                if (holder == null || holder == this.holder) {
                    // Remembered so that tryHide releases this same module, even if the screen
                    // stack has changed since.
                    this.module = module;
                    // Fire off the message to bind the ad view
                    this.module.dispatch(1, this.holder);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean tryHide(AppScreen rootModule, AdvertView bankAd) {
        if (super.tryHide(rootModule, bankAd)) {
            // Dispatching null on slot 1 releases the binding. Clearing the reference stops a
            // second hide from dispatching again.
            Module module = this.module;
            if (module != null) {
                module.dispatch(1, null);
                this.module = null;
            }
            return true;
        }
        return false;
    }

    private ViewHolder holder;
}
