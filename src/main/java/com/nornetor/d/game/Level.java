/*
 * Holds one level's state: its flat id, star count, best result grade, completed flag (bit 2), a
 * property set and optional link indices for unlock chains. The stored result only rises: readData
 * and mergeBest keep the larger value. computeHighlight fills a fresh pair set through the
 * collectHighlights hook, and filterHighlight keeps the pairs whose grid objects pass. Several
 * protected methods are empty hooks for subclasses.
 */
package com.nornetor.d.game;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.grid.CellIndex;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.log.Logger;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.engine.naming.Identified;
import com.nornetor.core.persist.Keyed;
import com.nornetor.core.persist.SaveIO;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.aj.text.ElementCounter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Level extends FlagHolder implements Keyed, Identified, Copyable {
    /**
     * Bounds valid results: isValidResult accepts -1 through stars - 1.
     */
    private int stars;
    private ElementGroup levelSet;
    /**
     * -1 means no result yet; hasResult and isCurrentUnplayed test for it.
     */
    private int result;
    private final PropertySet properties;
    private final ElementCounter textSource;
    private int levelId;
    private int order;
    protected int[] linkedIndices;
    protected Vector3 rules;

    public Level(int levelId, ElementCounter textSource) {
        this.stars = 0;
        this.result = -1;
        this.properties = new PropertySet(12);
        this.distanceAt(levelId);
        this.textSource = textSource;
        setOrder(0);
        // The hook receives this level's own property set.
        setEntry(properties);
    }

    @SuppressWarnings("hiding")
	public Level(Level other) {
        super(other);

        levelId = other.levelId;
        order = other.order;
        textSource = other.textSource;
        // Arrays, rules and properties are copied into new containers. levelSet is not copied, so
        // the copy starts outside any group.
        linkedIndices = (int[]) ArrayUtils.cloneArray(other.linkedIndices);
        rules = Vector3.copyOf(other.rules);
        stars = other.stars;
        result = other.result;
        properties = new PropertySet(12);
        properties.setAll(other.properties);
    }

    protected final LevelGame createContext() {
        return LevelGame.getInstance();
    }

    void setLevelSet(ElementGroup category) {
        this.levelSet = category;
    }

    public final ElementGroup getLevelSet() {
        return levelSet;
    }

    public void distanceAt(int levelId) {
        this.levelId = levelId;
    }

    @Override
    public final int getKind() {
        return levelId;
    }

    public final String getTitle() {
        return textSource.textAt(0);
    }

    public final PropertySet getAttributes() {
        return properties;
    }

    /**
     * Completion is stored as flag bit 2, which isCompleted reads back.
     */
    public void setCompleted(boolean completed) {
        if (completed)
            addFlags(2);
        else
            removeFlags(2);
    }

    public final boolean isCompleted() {
        return hasAnyFlag(2);
    }

    protected final void setStars(int stars) {
        this.stars = stars;
    }

    public int getStars() {
        return stars;
    }

    protected void setResult(int result) {
        this.result = result;
    }

    public final int getResult() {
        return result;
    }

    /**
     * Example: with 3 stars the valid grades are -1, 0, 1 and 2.
     */
    protected boolean isValidResult(int value) {
        return value == -1 || (value >= 0 && value < getStars());
    }

    public boolean hasResult() {
        return result != -1;
    }

    /**
     * Levels with flag 32 add nothing, matching the flag that applyLevelEffects skips.
     */
    public static int totalStars(Level[] levels) {
        int total = 0;
        for (int i = 0; i < levels.length; ++i) {
            Level entry = levels[i];
            if (!entry.hasAnyFlag(32)) {
                total += entry.getStars();
            }
        }
        return total;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public final int getOrder() {
        return order;
    }

    @Override
    public void writeData(DataOutput out) throws IOException {
        SaveIO.writeTag(out, 1);
        out.writeInt(result);
    }

    @Override
    public void readData(DataInput in, int tag) throws IOException {
        // A loaded grade never lowers the stored one. An invalid grade goes to
        // Logger.throwIllegalState, and other tags are ignored.
        if (tag == 1) {
            int value = in.readInt();
            if (isValidResult(value)) {
                if (value > result) {
                    setResult(value);
                }
            } else {
                Logger.throwIllegalState("GameStructLevel", "readData", "Invalid result grade: " + value);
            }
        }
    }

    protected void applyAttributes(PropertySet attributes, GameSession session) {}

    protected void setEntry(PropertySet entry) { }

    protected boolean isLocked() {
        return false;
    }

    protected static void filterNonTriggers(ObjectArray nodes) {
        // Walking backwards means take(i) never shifts an element still to be visited; only nodes
        // with flag 131072 remain.
        for (int i = nodes.getSize() - 1; i >= 0; --i) {
            SceneNode node = (SceneNode) nodes.elementAt(i);
            if (!node.hasFlag(131072))
                nodes.take(i);
        }
    }

    protected ObjectArray buildRewardList(GameSession session) {
        return null;
    }

    public void mergeBest(Level other) {
        result = Math.max(result, other.result);
    }

    /**
     * The 32 × 32 set is the starting container handed to the collectHighlights hook.
     */
    public final PairSet computeHighlight(CellIndex index, LevelHandler selection) {
        PairSet result = new PairSet(32, 32);
        collectHighlights(result, index, selection);
        return result;
    }

    public final PairSet filterHighlight(PairSet raw, CellIndex index, PropertySet globals) {
        // onTarget holds when the globals' LEVEL INTID entry equals this level's id.
        boolean onTarget = globals != null && globals.getIntOr(LevelScores.lookupPrefixed("LEVEL", "INTID"), -1) == getKind();
        int edges = raw.getCount();
        PairSet result = null;
        for (int i = 0; i < edges; ++i) {
            int value = raw.firstOf(i);
            int position = raw.secondOf(i);
            LevelObject object = (LevelObject) index.find(value, position);
            // A pair is kept only if its grid object exists, has flag 1, and passes
            // acceptsHighlight or has no globals. The method returns null when nothing is kept.
            if (object != null && object.hasFlag(1)) {
                if (globals == null || acceptsHighlight(object, globals, onTarget)) {
                    if (result == null)
                        result = new PairSet(edges - i);
                    result.add(value, position);
                }
            }
        }
        return result;
    }

    public void collectHighlights(PairSet output, CellIndex root, LevelHandler selection) {}

    protected boolean acceptsHighlight(LevelObject object, PropertySet globals, boolean onTarget) {
        return true;
    }

    public void onEnter(GameSession session) { }
}
