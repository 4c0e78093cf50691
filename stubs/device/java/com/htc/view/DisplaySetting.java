/*
 * Stand-in for outside code: HTC stereo display setting (com.htc.view.DisplaySetting), with the
 * member that com.nornetor.android.display.htc.HtcStereoSurface calls. A device stand-in with no
 * stereo display: the format is never applied.
 */
package com.htc.view;

import android.view.Surface;

public final class DisplaySetting {

    private DisplaySetting() {
    }

    /** Asks for the stereoscopic 3D format; the stand-in display has none, so it answers false. */
    public static boolean setStereoscopic3DFormat(Surface surface, int format) {
        return false;
    }
}
