/*
 * Tracked ad view with no behaviour of its own, passing its constructor arguments straight to
 * TrackedView.
 */
package com.nornetor.d.render.view;

import com.nornetor.ads.AdManager;

public class SimpleView extends TrackedView {
    public SimpleView(AdManager adManager, int kindCode, int requestType, float priority) {
        super(adManager, kindCode, requestType, priority);
    }
}
