/*
 * Editor panel for a launcher's ammo list. On enter it labels itself with the launcher name and
 * hands a copy of each ammo entry to the tech-tree editor. On deactivate it writes the panel's
 * item positions back as the launcher's launch types. A drop creates a sprite at the target cell
 * and places it in the panel at the current scale.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.EntityDef;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.game.LevelObject;
import com.nornetor.d.l.d.actor.Launcher;
import com.nornetor.d.l.d.level.EntityFactory;
import com.nornetor.d.l.d.level.KinematicPanel;
import com.nornetor.d.l.a.techtree.TechTreeView;
import com.nornetor.d.grid.Listener;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.al.a.scene.ItemSelectorView;

public class BonusEffectSprite extends KinematicPanel implements Listener {
    private Launcher strip;

    public BonusEffectSprite(EntityFactory factory, int x, int y, ItemState state) {
        super(factory, x, y, state);
        addFlagsAt(3, 16777216);
    }

    /**
     * Must be called before onEnter; onDeactivate and onEntry use the strip without a null check.
     */
    public void setStrip(Launcher launcher) {
        this.strip = launcher;
        addFlags(2097152);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        Launcher launcher = this.strip;
        if (launcher != null) {
            accepts(new LiteralElement(launcher.getName()));
            int ammoCount = this.strip.countAmmo();
            if (ammoCount > 0) {
                // The array is sized to the ammo count; a launcher with no ammo leaves the editor
                // section unpopulated.
                ObjectArray copies = new ObjectArray(ammoCount);
                for (int i = 0; i < ammoCount; i++) {
                    copies.add(this.strip.getAmmoAt(i).copy());
                }
                ((TechTreeView) getEditor()).populateSection(this, copies);
            }
        }
    }

    @Override
    protected void onDeactivate() {
        this.strip.setLaunchTypes(getItemPositions());
        super.onDeactivate();
    }

    @Override
    protected void selectItem(ItemSelectorView view) {
        remove(view);
    }

    @Override
    public void onEntry(Object source, int x, int y, Object payload) {
        LevelGame game = (LevelGame) this.strip.getStage();
        // A drop is used only when the level object found at (x, y) passes the flag test;
        // otherwise the payload is ignored. The payload must be an EntityDef, since it is cast
        // before createSprite.
        if (((LevelObject) game.getContainer().find(x, y)).testFlags(1, 67108864)) {
            SceneNode sprite = game.createSprite(x, y, (EntityDef) payload);
            add(((TechTreeView) getEditor()).placeNode(sprite, getScale()));
        }
    }
}
