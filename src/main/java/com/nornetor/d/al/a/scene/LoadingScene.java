/*
 * Shows a loading screen with one line of text and leaves it once the game's resources report
 * nothing pending. onKindSet counts its calls in frameCount and asks the scene manager to go back
 * when loading is done and the scene is active.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.TextNode;

public class LoadingScene extends SceneTitle {
    private int frameCount;

    public LoadingScene(SocialScene app, int flags, int count, ViewConfig config)   {
        super(app, flags, count, config);
        addFlagsAt(3, 131072);
        if (!getGameManager().hasFlag(8)) {
            removeFlagsAt(3, 98304);
        }
        resetOpenerType();
        clearBackground();

        setDisplayTitle("SceneLoad");
    }
    @Override
    protected SceneNode getDefaultChild()   {
        ListScene my = getApp();
        Dispatcher scratch = getOverlay();
        FloatControl c = (FloatControl) my.newObjectNoData(505, 0);
        TextLayout tl = my.getNode(1);
        String s = my.getStringTable().getDescription(1819238756);
        // A description of "#ERR#" is shown as a single space instead.
        if (s.equals("#ERR#"))  {
            s = " ";
        }

        TextNode txt = my.createTextNode();
        txt.setFormat(new LiteralElement(s), tl, 36);
        c.childAdded(txt);
        scratch.setPrimaryChild(c);
        return scratch;
    }
    @Override
    protected void onKindSet(int index) {
        super.onKindSet(index);

        // leave once loading has nothing left to do, but not on the first frame
        if (frameCount > 0 && !isInactive() && getGame().getResources().getPendingCount() == 0) {
            AppScreen sm = getSceneManager();

            sm.requestBack();
        }
        // The counter is raised after the check, so the first call always sees zero.
        frameCount++;
    }
}
