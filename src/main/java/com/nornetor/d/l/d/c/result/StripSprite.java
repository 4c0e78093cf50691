/*
 * Entity panel and filter that claims input hitting one of the battle scene's impactable slots.
 * setNode tests gesture events at the pointer position, and one key event with no position,
 * against each slot and marks the event with this panel when any slot matches; every non-pooled
 * event then goes on to the superclass. Auto-scrolling is turned off while the scene's first
 * launcher is ready, and the filter accepts every index with a count of one.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.Impactable;
import com.nornetor.d.l.d.actor.Launcher;
import com.nornetor.d.l.d.level.EntityPanel;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.al.b.events.DelayedEvent;
import com.nornetor.d.al.layout.Node;

public class StripSprite extends EntityPanel implements Filter {
    public StripSprite(ListScene scene, int x, int y) {
        super(scene, x, y);
        Node node = getDefaultComponent();
        node.setFlagFromBool(true);
        node.setLayer(7167);
        node.setMode(Integer.MIN_VALUE);
    }

    /**
     * The layer must be a BattleScene, or the cast fails.
     */
    protected final BattleScene getBattleScene() {
        return (BattleScene) getLayer();
    }

    @Override
    protected boolean isAutoScrolling() {
        boolean scrolling = super.isAutoScrolling();
        if (scrolling) {
            Launcher launcher = getBattleScene().getFirstLauncher();
            if (launcher != null && launcher.isReady()) {
                scrolling = false;
            }
        }
        return scrolling;
    }

    @Override
    public void setNode(Poolable event) {
        // Events are examined only when not pooled and when the root has no active node; pooled
        // events are neither examined nor forwarded.
        if (!event.pooled && !getRoot().hasActive()) {
            Vector3 point = null;
            int accepts = event.index & 16;
            int touchFlag;
            if (accepts != 0) {
                Pointer pointer = ((GestureEvent) event).getPointer();
                setBehavior(pointer);
                point = getPoint(pointer);
                touchFlag = 1;
            } else if ((event.index & 1) != 0 && ((DelayedEvent) event).keyCode == 65540) {
                touchFlag = 1;
            } else {
                touchFlag = 0;
                point = null;
            }
            if (touchFlag != 0) {
                ObjectArray slots = getBattleScene().getSlots();
                int count = slots.getSize();
                int i = 0;
                int hit = 0;
                // The loop runs through all slots even after a hit; it only records whether any
                // slot matched.
                while (i < count) {
                    SceneNode node = (SceneNode) slots.elementAt(i);
                    if ((node instanceof Impactable) && ((Impactable) node).matches(point)) {
                        hit = 1;
                    }
                    i++;
                }
                if (hit != 0) {
                    event.setData(this);
                }
            }
        }
        if (!event.pooled) {
            super.setNode(event);
        }
    }

    @Override
    public boolean acceptsIndex(int index) {
        return true;
    }

    @Override
    public int countAccepts(SceneNode node, int index) {
        return 1;
    }
}
