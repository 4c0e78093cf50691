/*
 * Tracked ad view that, after the base class shows or hides an ad, casts the ad service to
 * AdvertListener and calls attach with the screen, passing true on show and false on hide.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdManager;
import com.nornetor.ads.AdvertView;
import com.nornetor.engine.core.AppScreen;

public class ListenedView extends TrackedView {
    public ListenedView(AdManager adManager, int kindCode, int requestType, float priority) {
        super(adManager, kindCode, requestType, priority);
    }

    @Override
    protected boolean tryShow(AppScreen screen, AdvertView adService) {
        boolean shown = super.tryShow(screen, adService);
        // Attach runs only after a successful show, and the cast requires the service passed here
        // to implement AdvertListener, otherwise a ClassCastException is thrown.
        if (shown) {
            ((AdvertListener) adService).attach(screen,
                    true);
        }
        return shown;
    }

    @Override
    protected boolean tryHide(AppScreen screen, AdvertView adService) {
        boolean hidden = super.tryHide(screen, adService);
        if (hidden) {
            ((AdvertListener) adService).attach(screen,
                    false);
        }
        return hidden;
    }

    @Override
    public void onClose(Object selObj) {
        // For kind 1610, closing first runs onShow with a null argument, then the normal close
        // handling.
        if (getKind() == 1610) {
            onShow(null);
        }
        super.onClose(selObj);
    }
}
