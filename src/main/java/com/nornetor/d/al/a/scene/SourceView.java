/*
 * A selector that picks a unit count for a UnitOffer. setSource builds an integer range formatter
 * that runs from 0 to the offer's maximum units, labelled with a string table entry formatted with
 * the secondary price, and selects the offer's current units. Each onKindSet selects again if the
 * unit count changed, and turns interactivity on or off depending on whether the current view
 * matches 544. Entering state 2 attaches a screen-544 sprite unless that view is already current
 * or a request is pending.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.engine.core.AppScreen;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.inapp.UnitOffer;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.IntRangeElement;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;

public class SourceView extends SelectorView {

    /**
     * The offer whose units are selected
     */
    private UnitOffer source;

    /**
     * The offer is read again on every onKindSet, so the selection follows later changes to its
     * unit count.
     */
    public SourceView(SocialScene scene, int flags, int value,
            Binding config, UnitOffer source) {
        super(scene, flags, value, config);
        setSource(source);
        addFlagsAt(2, 128);
    }

    protected void setSource(UnitOffer source) {
        this.source = source;
        ListScene model = getScene();
        String text = model.getStringTable().getName(1668641394);
        // The format call receives null as its first argument and the secondary price as its
        // second.
        String str = StringUtils.format(text, 
                new Object[] { null, source.getSecondaryPrice() });
        IntRangeElement counter = new IntRangeElement(str, 0, source.getMaxUnits()); 
        setFormatter(counter);
        // The selected index is the position of the current unit count within the range, not the
        // count itself.
        setSize(counter.indexOfValue(source.getUnits()));
    }

    @Override
    protected void onKindSet(int time) {
        super.onKindSet(time);
        IntRangeElement counter = (IntRangeElement) getFormatter();
        int amount = source.getUnits();
        // Reselects only on change, since setSize also resyncs text and choices.
        if (getSize() != counter.indexOfValue(amount)) {
            setSize(counter.indexOfValue(amount));
        }
        BaseScene model = getCurrentView();
        // While the current view matches 544, an unlocked control becomes non-interactive;
        // otherwise, a locked control becomes interactive again.
        if (GridUtil.matches(model, 544, -2)) {
            if (isUnlocked()) {
                setInteractive(false);
            }
        } else if (!isUnlocked()) {
            setInteractive(true);
        }
    }

    @Override
    protected void onStateChanged(int old, int current) {
        super.onStateChanged(old, current);

        if (current == 2) {
            AppScreen editor = getEditor();
            // Attaches only when the 544 view is not current and no request is pending, so
            // entering state 2 again while a request is waiting adds nothing.
            if (!GridUtil.matches(getCurrentView(), 544, -2) && !editor.hasPendingRequest()) {
                editor.attach(new Sprite(130, new ScreenParams(544)));
            }
        }
    }

}
