/*
 * Shows the current lives as a ranged label next to a countdown to the next award. apply chooses
 * an optional header image and two fonts, and buildLayout fills slot 0 with the image, slot 2 with
 * the lives label and slot 1 with the timer text. onAction positions these children. On each
 * onKindSet, a paused award starts a pulse that scales the lives label and hides the timer until
 * it ends. Outside a pulse, the label is kept at the current lives. The timer shows m:ss whenever
 * lives are below the maximum.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.game.LivesManager;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.listeners.Holder;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.d.aj.text.IntRangeElement;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.Visitor;

/**
 * Shows the lives count and the time until the next life.
 */
public class TimerLabelView extends SceneNode implements Visitor {

    /**
     * Passed to scene.getNode in apply to get the label font; it is static, so setLayout changes
     * it for every instance.
     */
    private static int layoutSpacing = 5;

    /**
     * Passed to scene.getNode in apply to get the value font; it is shared in the same way.
     */
    private static int layoutPadding = 4;
    /**
     * Reused on every onKindSet and cleared at the start of each call.
     */
    private StringBuffer timerText = new StringBuffer();
    private IntRangeElement livesRange;
    private final LivesManager timer;
    /**
     * The elapsed time at which the pulse began; Integer.MIN_VALUE means no pulse is running.
     */
    private int startTime;
    /**
     * Measured from startTime, the label stays at normal size until fadeStart and then swells and
     * shrinks back until fadeEnd, 1000 later.
     */
    private int fadeStart;
    private int fadeEnd;

    public TimerLabelView(SocialScene scene, int index, int flags, LivesManager timer) {
        super(scene, index, flags);
        this.timer = timer;
        startTime = Integer.MIN_VALUE;
        fadeStart = 500;
        fadeEnd = fadeStart + 1000;
        // Three slots: 0 for the image, 1 for the timer text and 2 for the lives label.
        initChildrenWithFlag(3, false);
        addFlagsAt(2, 128);
    }

    public static void setLayout(int spacing, int padding) {
        TimerLabelView.layoutSpacing = spacing;
        TimerLabelView.layoutPadding = padding;
    }

    @Override
    public void apply(TileGroup group, Holder element) {

        Bitmap2 header;
        ImageFragment descriptor;
        ListScene scene = (ListScene) getStage();

        // Without a tile group there is no descriptor, so buildLayout leaves slot 0 empty.
        if (group == null) {
            header = null;
            descriptor = null;
        } else {
            header = group.getFirstBitmap();
            descriptor = group.getTile(0);
        }

        TextLayout labelFont = scene.getNode(layoutSpacing);
        TextLayout valueFont = scene.getNode(layoutPadding);

        buildLayout(header, descriptor, labelFont, valueFont);

        addFlagsAt(2, 64);
    }

    protected void buildLayout(Bitmap2 header, ImageFragment decl,
            TextLayout labelFont, TextLayout valueFont) {
        ListScene scene = (ListScene) getStage();
        if (decl != null) {
            SpriteLayer image= scene.getSpriteLayer();
            image.setFragment(header, decl, scene.getAverageScale());
            setChild(0, image);
        }
        scene.createTextNode();

        LivesManager timer_ = this.timer;
        String text = scene.getStringTable().getName(1818846821);
        livesRange = new IntRangeElement(text, timer_.getMinLives(), timer_.getMaxLives());
        TextNode label2 = scene.createTextNode();
        // Capacity is set to the template's length before the range formatter is applied.
        label2.ensureCapacity(text.length());

        label2.setFormat(livesRange, labelFont, 36);

        // Slot 2 holds the lives label and slot 1 the timer text; onAction and onKindSet read
        // these slots.
        setChild(2, label2);
        TextNode value = scene.createTextNode();
        value.setFormat(null, valueFont, 36);
        setChild(1, value);
    }

    @Override
    protected void onAction(BoundingBox bounds) {
        SceneNode header = getChild(0);
        TextNode label_ = (TextNode) getChild(2);
        TextNode value = (TextNode) getChild(1);
        BoundingBox titleBounds = label_.getBounds();
        BoundingBox valueBounds = value.getBounds();
        // Without a header, the code takes positions as centres around x = 0. A lone label is
        // centred. With a value, half is a quarter of the M width, so with an M width of 8 the gap
        // is 4: a label of width 20 is placed at -12 and a value of width 10 at 7.
        if (header == null) {
            if (valueBounds == null) {
                label_.getValidTransform().setPosition(0.0f
                        - titleBounds.getWidth() / 2.0f, 0.0f, 0.0f);
            } else {
                float mid = label_.getFont().measureChar('M') / 2.0f;
                Transform transform = label_.getValidTransform();
                float half = mid / 2.0f;
                transform.setPosition(0.0f - half - titleBounds.getWidth() / 2.0f,
                        0.0f, 0.0f);
                value.getValidTransform().setPosition(half + valueBounds.getWidth() / 2.0f,
                        0.0f, 0.0f);
            }
        } else {
            // NOTE: aligned at the left
            label_.getValidTransform().setPosition(0.0f, 0.0f, 0.0f);
            // With a header, the value is shifted so that its maxY lines up with the header's
            // maxY.
            if (valueBounds != null) {
                value.getValidTransform().setPosition(0.0f,
                        header.getBounds().maxY - valueBounds.maxY, 0.0f);
            }
        }
    }

    // ------------------------------------------------------------------

    @Override
    protected void onKindSet(int time) {
        super.onKindSet(time);

        LivesManager timer_ = this.timer;
        TextNode titleElement = (TextNode) getChild(2);
        TextNode timerElement = (TextNode) getChild(1);
        final int lives = timer_.getLives();
        final StringBuffer buffer = timerText;
        buffer.setLength(0);
        // A paused award is handled once: the pause is cleared, the label jumps to index lives +
        // 1, the pulse starts from now, and the timer text is hidden until the pulse ends.
        if (timer_.isAwardPaused()) {
            timer_.setAwardPaused(false);
            titleElement.setSize(timer_.getLives() + 1);
            startTime = getElapsed();
            timerElement.setVisible(false);
        }

        if (startTime != Integer.MIN_VALUE) {
            int waiting = getElapsed() - startTime;
            Transform transform = titleElement.getValidTransform();
            // With fadeStart 500 and fadeEnd 1500, waiting 1000 gives a sine argument of 0.5·π,
            // arc 1 and scale 2.5; at 500 and at 1500 the scale is 1.
            if (waiting <= fadeEnd) {
                if (waiting < fadeStart) {
                    transform.setUniformScale2D(1f);
                } else {
                    float arc = (float) Math.sin((float) (waiting - fadeStart)
                            / (fadeEnd - fadeStart) * 3.1415927f);
                    transform.setUniformScale2D(1 + arc * 1.5f);
                }
            } else {
                startTime = Integer.MIN_VALUE;
                transform.setUniformScale2D(1f);
                timerElement.setVisible(true);
            }
        }
        // This is checked after the pulse block, so the label catches up in the same call that
        // ends the pulse; during the pulse it keeps the lives + 1 index.
        if (startTime == Integer.MIN_VALUE) {
            if (titleElement.getSize() != livesRange.indexOfValue(lives)) {
                titleElement.setSize(livesRange.indexOfValue(lives));
            }
        }
        // At maximum lives, the buffer stays empty, so setText clears the timer.
        if (lives < timer_.getMaxLives()) {
            // we're not full: append the timer value
            int millis = timer_.getMillisUntilAward();
            int minutes, sec;
            // A value of Integer.MIN_VALUE is shown as 0:00.
            if (millis == Integer.MIN_VALUE) {
                minutes = sec = 0;
            } else {
                // For example, 125400 ms gives 125 s and then "2:05"; seconds are padded to two
                // digits, but minutes are not.
                int seconds = millis / 1000;
                sec = seconds % 60;
                minutes = seconds / 60;
            }

            buffer.append(minutes);
            buffer.append(':');
            if (sec < 10) {
                buffer.append('0');
            }
            buffer.append(sec);
        }
        timerElement.setText(buffer);
    }
}
