/*
 * Shows a rating prompt with a title, a description, an optional extra description and the okay,
 * later and never buttons. getDefaultChild stacks these in a column inside the overlay, and
 * addButtons gives each button a kind equal to its text key. onPostLayout records the prompt time
 * on the base screen. canHandle closes the scene on later, stores "Never" under RateAppStatus on
 * never, and on okay loads the store link, stores "Rated" and closes, staying open when no link is
 * found.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.text.font.TextLayout;

public class RateAppScene extends SceneTitle
{
    private static final PairSet PROPERTIES = new PairSet(
        new int[]{508, 64, 508, 61, 508, 62, 595, 0});
    /**
     * Never reassigned in this class, so the button row gap always uses 1.7014117E38F rather than
     * the scaled listElementGapIdeal value.
     */
    private int index = 0;

    public RateAppScene(SocialScene parent, int key, int index,
            ViewConfig config)
    {
        super(parent, key, index, config);
        showMediumBBox();
        setRegion(0, PROPERTIES);
    }

    @Override
    protected SceneNode getDefaultChild()
    {
        ListScene op = getApp();
        Dispatcher node = getOverlay();
        FloatControl r = (FloatControl)op.newObjectOfType(
                505);
        TextLayout primary = getPrimaryStyle();
        TextLayout secondary = getSecondaryStyle();
        TextLayout buttonStyle = getButtonStyle();
        NameElement title = op.newRefAt(1918989413);
        // Half the secondary line height is passed to setValue after each column entry: a scaled
        // height of 40 gives 20.
        float h = secondary.getScaledHeight() / 2.0f;
        // With flag 8 the title is handed to accepts instead of being added to the column.
        if (hasFlag(8))
        {
            accepts(title);
        }
        else
        {
            TextNode textNode = op.createTextNode();
            textNode.setFormat(title, primary);
            r.childAdded(textNode);
            r.setValue(h);
        }
        TextNode textNode = op.createTextNode();
        textNode.setFormat(op.newRefAt(1918989428),
                secondary);
        r.childAdded(textNode);
        r.setValue(h);

        // The extra description is optional; a null result leaves it out of the column.
        SceneNode extraDesc = (SceneNode) op.newObjectWithSubtype(595,
                0, null);
        if (extraDesc != null)
        {
            r.childAdded(extraDesc);
            r.setValue(h);
        }

        JointNode buttons = (JointNode) op
                .newObjectOfType(23);
        float value = (index == 0) ? 1.7014117E38F
                : getApp().getScaledValue("listElementGapIdeal", index);
        buttons.setGap(index, value,
                9);
        buttons.setFlag(3, true);
        addButtons(buttons, buttonStyle);
        r.childAdded(buttons);

        node.setPrimaryChild(r);
        return node;
    }

    /**
     * Subclasses can override this to style the buttons; by default it returns the secondary
     * style.
     */
    protected TextLayout getButtonStyle()
    {
        return getSecondaryStyle();
    }

    protected void addButtons(ItemContainer container, TextLayout prototype)
    {
        ListScene op = getApp();

        // Each button carries its text key as its kind, which canHandle compares.
        StateNode okay = addEntityWith(64,
            op.newRefAt(1869308281), prototype);
        okay.setKind(1869308281);
        container.add(okay);
        StateNode later = addEntityWith(61,
            op.newRefAt(1818326117), prototype);
        later.setKind(1818326117);
        container.add(later);
        StateNode never = addEntityWith(62,
            op.newRefAt(1852143201), prototype);
        never.setKind(1852143201);
        container.add(never);
    }

    @Override
    protected void onPostLayout()
    {
        // After the superclass layout, the prompt time is recorded on the base scene, which must
        // be a BaseGameScreen for the cast to succeed.
        super.onPostLayout();
        ((BaseGameScreen)getGame().getBaseScene()).recordRatePromptTime();
    }

    @Override
    protected boolean canHandle(SceneNode node)
    {
        boolean result = super.canHandle(node);
        if (!result)
        {
            // Every press the superclass did not handle counts as handled, except an unknown kind.
            result = true;
            GameEngine game = getGame();
            BaseScene scene = game.getBaseScene();
            int kind = node.getKind();
            if (kind == 1818326117)
            {
                finishNow();
            }
            else if (kind == 1852143201)
            {
                scene.getController().getProperties().put(
                        "RateAppStatus",
                        (Object) "Never");
                finishNow();
            }
            else if (kind == 1869308281)
            {
                // With no store link, an okay press changes nothing and the scene stays open, yet
                // it still counts as handled.
                String url = game.getStoreLookup().getValue();
                if (url != null)
                {
                    game.load(url);
                    scene.getController().getProperties().put(
                            "RateAppStatus",
                            (Object) "Rated");
                    finishNow();
                }
            }
            else
            {
                result = false;
            }
        }

        return result;
    }
}
