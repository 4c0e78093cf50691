/*
 * Tutorial editor panel for a launch weapon's ammo-remaining bonus. On enter it builds two integer
 * sliders, range 0 to 10, seeded from the weapon's ammoRemainingBonusNumMin and
 * ammoRemainingBonusNumMax attributes. When either slider changes, canHandle keeps the pair
 * ordered and writes both values, with the fixed low and high factors, back to the weapon.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.l.d.actor.LaunchWeaponBase;
import com.nornetor.d.l.a.techtree.TutorialGradeEditor;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.a.scene.SocialScene;

public class BonusSettingsPanel extends TutorialGradeEditor {
    private StateNode partialMinSetting;
    private StateNode fullBonusSetting;
    private StateNode minFactorSetting;
    private StateNode maxFactorSetting;

    /**
     * Slider bounds shared by both integer settings, passed on each createSetting call.
     */
    private int minValue = 0;
    private int maxValue = 10;

    /**
     * Passed unchanged to setAmmoRemainingBonus next to the two slider values.
     */
    private float lowFactor = 0.0F;
    private float highFactor = 0.5F;

    private int labelWidth = 11;

    private boolean dirty = false;

    public BonusSettingsPanel(SocialScene socialScene, int x, int y, ItemState state) {
        super(socialScene, x, y, state);
    }

    @Override
    protected void buildTutorialNames() {
        super.buildTutorialNames();
    }

    @Override
    public void onEnter() {
        super.onEnter();

        // initialize settings
        addStyleNodeIfNeeded();

        PropertySet properties = ((LaunchWeaponBase) getRecord()).getAttributes();
        partialMinSetting = createSetting("Ammo remaining min for partial bonus (usually 0):", properties.getInt("ammoRemainingBonusNumMin"));
        fullBonusSetting = createSetting("Ammo remaining for full bonus:", properties.getInt("ammoRemainingBonusNumMax"));
    }

    private final StateNode createSetting(String label, int value) {
        return createSlider(label, value, minValue, maxValue);
    }

    @Override
    protected boolean canHandle(SceneNode node) {
        int value;
        // The superclass gets the first chance; only nodes it does not handle reach the slider
        // checks below.
        boolean handled = super.canHandle(node);
        if (handled) {
            return true;
        }
        LaunchWeaponBase weapon = (LaunchWeaponBase) getRecord();
        boolean changed = false;
        // Example: moving partial min to 7 while full bonus is 5 raises full bonus to 7; moving
        // full bonus to 2 while partial min is 4 lowers partial min to 2. The pair never ends with
        // min above max.
        if (node == partialMinSetting) {
            value = partialMinSetting.getIntValue();
            if (value > fullBonusSetting.getIntValue()) {
                fullBonusSetting.setIntValue(value);
            }
            changed = true;
        } else if (node == fullBonusSetting) {
            value = fullBonusSetting.getIntValue();
            if (value < partialMinSetting.getIntValue()) {
                partialMinSetting.setIntValue(value);
            }
            changed = true;
        } else if (node == minFactorSetting) {
            float factor = minFactorSetting.getValue();
            if (factor > maxFactorSetting.getValue()) {
                maxFactorSetting.setValue(factor);
            }
            changed = true;
        } else if (node == maxFactorSetting) {
            float factor = maxFactorSetting.getValue();
            if (factor < minFactorSetting.getValue()) {
                minFactorSetting.setValue(factor);
            }
            changed = true;
        }
        // Any recognised slider change writes the values through applyValues and reports the node
        // as handled; other nodes return false.
        if (changed) {
            applyValues();
            return true;
        }
        return false;
    }

    protected void applyValues() {
        ((LaunchWeaponBase) getRecord()).setAmmoRemainingBonus(partialMinSetting.getIntValue(), fullBonusSetting.getIntValue(), lowFactor, highFactor);
    }
}
