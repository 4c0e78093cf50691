/*
 * Static helpers that decide whether purchase-related effects apply and attach them to a scene's
 * host. isPurchaseAvailable is true when the current level's save has lives, or when an active
 * purchase manager offers IAC_DEFAULT; applyHighlight uses it to add a scaled rectangle.
 * getBoxEffect and getIacEffect each return an entity or null, keyed on the current level and on
 * that offer respectively. applyCombinedEffect merges the two through combineEffects before adding
 * the result.
 */
package com.game.scene;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.l.d.c.result.ProgressState;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.actor.ScaledFixture;
import com.nornetor.engine.scene.entity.ArmNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.ListScene;

public class SceneEffects extends ProgressState {
    public static boolean isPurchaseAvailable(GameEngine engine) {
        boolean b;
        // The save check only records b, and the purchase check can still return true early, so
        // the result is true when either condition holds.
        SaveGame save = ((BaseGameScreen) engine.getBaseScene()).getGameState().getCurrentLevel();
        if (save != null && save.getLives() != null) {
            b = true;
        } else {
            b = false;
        }
        PurchaseManager pm = engine.getPurchases();
        if (pm != null && pm.isActive() && pm.getProductTable().findOffer("IAC_DEFAULT") != null) {
            return true;
        }
        return b;
    }

    private static SceneNode combineEffects(BaseScene scene, SceneNode boxEffect, SceneNode iacEffect) {
        ListScene uiScene = scene.getApp();
        // With both nodes present, they go into a joint node spaced by the IAC node's width, and
        // its bounds are refreshed first so that width is current. With only one node, that node
        // is used alone.
        if (boxEffect != null && iacEffect != null) {
            JointNode cn = (JointNode) uiScene.newObjectOfType(23);
            iacEffect.refreshBounds();
            cn.initChildrenWithFlag(2, false);
            cn.setGap(0, iacEffect.getBounds().getWidth() * 1.0f, 12);
            cn.addFlagsAt(2, 128);
            cn.addChild(boxEffect);
            cn.addChild(iacEffect);
            boxEffect = cn;
        } else if (boxEffect == null) {
            boxEffect = iacEffect;
        }
        if (boxEffect != null) {
            ArmNode sn = (ArmNode) uiScene.newObjectNoData(26, 1);
            // The wrapping arm node's bounds are 15.36 times the second scale; for example, a
            // scale of 2 gives 30.72.
            float size = uiScene.getScale(1) * 15.36f;
            sn.setBounds(0.0f, size, 0.0f, size);
            sn.initChildrenWithFlag(1, false);
            sn.setChild(0, boxEffect);
            return sn;
        }
        return boxEffect;
    }

    private static SceneNode buildHighlightBox(BaseScene scene) {
        ListScene uiScene = scene.getApp();
        ScaledFixture rn = (ScaledFixture) uiScene.newObjectNoData(28, 0);
        float fX = uiScene.getScale(0) * 20.48f;
        float fY = uiScene.getScale(1) * 216.576f;
        // The rectangle is centred on the origin. At scale 1 on both axes it spans 20.48 by
        // 216.576, that is 10.24 and 108.288 on each side of the origin.
        rn.setRect((-fX) / 2.0f, (-fY) / 2.0f, fX / 2.0f, fY / 2.0f);
        return rn;
    }

    public static void applyHighlight(BaseScene target) {
        if (isPurchaseAvailable(target.getGame())) {
            target.getHost().add(buildHighlightBox(target));
        }
    }

    public static void applyCombinedEffect(BaseScene target, SceneNode boxChild, SceneNode iacChild) {
        // combineEffects returns null when both children are null, and that null is passed to
        // add.
        target.getHost().add(combineEffects(target, boxChild, iacChild));
    }

    public static SceneNode getBoxEffect(BaseScene target) {
        // Node 83 (the level name) is returned only while a level is current.
        if (((BaseGameScreen) target.getGame().getBaseScene()).getGameState().getCurrentLevel() != null) {
            return target.addBlankEntity(83);
        }
        return null;
    }

    public static SceneNode getIacEffect(BaseScene target) {
        PurchaseManager pm = target.getGame().getPurchases();
        // Uses the same active-offer test as isPurchaseAvailable, so this entity appears only when
        // that half of the check passes.
        if (pm != null && pm.isActive() && pm.getProductTable().findOffer("IAC_DEFAULT") != null) {
            return target.addBlankEntity(75);
        }
        return null;
    }
}
