/*
 * A state node whose slot 0 holds a root view. Setting that root finds a text node and a sprite
 * layer inside it, and keeps both in step with the selected index stored through setSize. Key
 * events with codes 65538 and 65539 step the selection by -1 and +1 through runFrom, but only when
 * the formatter has more than one entry. countAccepts with index 0 also steps the selection. reset
 * recreates a missing frame through the scene, and deactivate detaches, releases and closes the
 * frame.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.audio.SoundEmitter;
import com.nornetor.engine.core.AppScreen;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.d.pool.Poolable;
import com.nornetor.engine.render.TextHolder;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.b.events.DelayedEvent;

public class SelectorView extends StateNode implements Filter, TextHolder {

    /**
     * Found inside the slot-0 root; it is null when there is no root or no match, and only
     * setChild for slot 0 assigns it.
     */
    private TextNode textNode;

    /**
     * The sprite layer found as match number slot inside the root; syncChoices moves it to the
     * selected index.
     */
    private SpriteLayer choices;

    private int slot;

    public SelectorView(SocialScene scene, int flags, int value,
            Binding config) {
        super(scene, flags, value, config);
        addFlagsAt(2, 640);
        // getDefaultValue is overridable, so a subclass override runs here, before that subclass's
        // own field initialisers.
        initChildrenWithFlag(getDefaultValue(), false);
        getDefaultComponent();
        setPending(0);
        scene.applyPanelStyle(this, config);
    }

    @Override
    public boolean replaceWithFrame() {
        return false;
    }

    @Override
    public boolean acceptsIndex(int index) {
        return true;
    }

    // ------------------------------------------------------------------
    // Basic view: create our root on demand
    // ------------------------------------------------------------------

    public SceneNode createView() {
        return ((SocialScene) getScene()).resolveElement(getX(), getY(), getConfig());
    }

    // ------------------------------------------------------------------
    // SceneNode overrides
    // ------------------------------------------------------------------

    @Override
    public SceneNode setChild(int childIndex, SceneNode newChild) {
        SceneNode oldChild = super.setChild(childIndex, newChild);
        // Only slot 0 is treated as the root; other slots go straight to the base class.
        if (childIndex == 0) {
            if (newChild == null) {
                textNode = null;
            } else {
                textNode = (TextNode) NodeUtils.findAt(newChild, 112, -2);
                if (textNode != null) {
                    // A newly found text node is attached and then clipped to the current
                    // selection right away.
                    attachNode(textNode);
                    syncText();
                }
                choices = (SpriteLayer) NodeUtils.findNth(newChild, slot, 113, -2);
            }
        }
        return oldChild;
    }

    // ------------------------------------------------------------------

    @Override
    public int getLabels() {
        int ret = super.getLabels();
        // A base count of exactly 1 is replaced by the choice layer's count when a layer exists;
        // any other count is returned as it is.
        if ((ret == 1) && (choices != null)) {
            return choices.getCount();
        }
        return ret;
    }

    @Override
    public void setSize(int index) {
        // After the base class stores the new index, both the text node and the choice layer are
        // moved to it.
        super.setSize(index);
        syncText();
        syncChoices();
    }

    protected void syncText() {
        if (textNode != null) {
            int capacity = getSize();
            // The index is applied only when it is in range; for example, with 3 labels, values 0
            // to 2 are applied, while -1 or 3 leave the text node as it was.
            if ((capacity >= 0) && (capacity < textNode.getLabels())) {
                textNode.setSize(capacity);
            }
        }
    }

    protected void syncChoices() {
        if (choices != null) {
            int capacity = getSize();
            // Uses the same range check as syncText, here against the layer's count.
            if ((capacity >= 0) && (capacity < choices.getCount())) {
                choices.setIndex(capacity);
            }
        }
    }

    @Override
    public void setFormatter(ElementCounter counter) {
        if (textNode != null) {
            textNode.setFormatter(counter);
        }
        // The text node receives the formatter before the base class does.
        super.setFormatter(counter);
    }

    @Override
    public void applyStyle(TextLayout style) {
        super.applyStyle(style);
        if (textNode != null)
            textNode.setEntry(style);
    }

    @Override
    public final TextNode getTextNode() {
        return textNode;
    }

    // ------------------------------------------------------------------

    @Override
    public boolean isPendingState() {
        // State 2 counts as pending unless flag 4194304 is set; in every other case the base class
        // decides.
        if (!hasFlag(4194304) && (state == 2)) {
            return true;
        }
        return super.isPendingState();
    }

    // ------------------------------------------------------------------

    @Override
    public void setNode(Poolable event) {
        // An event whose index has any bit of 0x1af0 set is claimed with setData and gets no
        // further handling. Otherwise only index-1 key events are considered, and only when the
        // formatter has more than one entry and the component has flag 1024.
        if ((event.index & 0x1af0) != 0) {
            event.setData(this);
        } else {
            ElementCounter counter = getFormatter();
            if ((counter != null) && (counter.size() > 1) && (event.index == 1)) {
                if (!peekComponent().hasFlag1024()) {
                    return;
                }
                // Code 65538 steps back one and 65539 steps forward one. Flag 4194304 blocks the
                // step, but the event is still claimed; any other key code is left unclaimed.
                switch (((DelayedEvent) event).keyCode) {
                case 65538:
                    if (!hasFlag(4194304)) {
                        runFrom(-1);
                    }
                    event.setData(this);
                    break;

                case 65539:
                    if (!hasFlag(4194304)) {
                        runFrom(1);
                    }
                    event.setData(this);
                    break;

                default:
                    break;
                }
            }
        }
    }

    @Override
    public int countAccepts(SceneNode entity, int index) {
        if (index == 0) {
            // Index 0 steps forward by 1, or by 0 when flag 4194304 is set; every call returns 1.
            runFrom(!hasFlag(4194304) ? 1 : 0);
        }
        return 1;
    }

    // ------------------------------------------------------------------

    public void setRoot(SceneNode newRoot) {
        // Going through setChild makes the text and choice lookups run for the new root; null
        // clears textNode.
        setChild(0, newRoot);
    }

    @Override
    public SceneNode getCurrentFrame() {
        return getChild(0);
    }

    // ------------------------------------------------------------------

    @Override
    protected void onAdvance(int dir) {
        // The sound for the direction plays only if the base scene has a renderer.
        SoundEmitter emitter = getScene().getContext().getBaseScene().getRenderer();
        if (emitter != null) {
            emitter.playSoundDefault(dir);
        }
    }

    // ------------------------------------------------------------------

    protected final AppScreen getEditor() {
        // Assumes the root node is an AppScreen; any other root type throws ClassCastException
        // here.
        return (AppScreen) getRoot();
    }

    protected final BaseScene getCurrentView() {
        return getEditor().getCurrentView();
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        getCurrentFrame().markDirty();
    }

    @Override
    public void reset(boolean on) {
        super.reset(on);
        // A missing frame is rebuilt through the scene's attachElement, and the current state is
        // then applied again.
        if (getCurrentFrame() == null) {
            SocialScene scene = (SocialScene) getScene();
            scene.attachElement(this);
            setState(getState());
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Order of teardown: detach the root with setRoot(null) so textNode is cleared, release it
        // to the scene, remove it as a state listener if it is one, and then close it.
        SceneNode child = getCurrentFrame();
        if (child != null) {
            setRoot(null);
            SocialScene scene = (SocialScene) getScene();
            scene.release(this, child);
            if (child instanceof LoadListener) {
                removeStateListener((LoadListener) child);
            }
            child.close();
        }
    }

    protected boolean bindModel(BaseScene newModel) {
        // Returns false without switching when the model is null or already showing; otherwise the
        // editor shows it.
        if ((newModel == null) || newModel.isShowing()) {
            return false;
        }
        getEditor().showView(newModel);
        return true;
    }

    protected int getDefaultValue() {
        // Gives one slot by default; subclasses may override this to reserve more.
        return 1;
    }

}
