/*
 * Shows the ammo of a battle's first launcher as a board of counted tiles in child 0, with an
 * optional hint slot in child 1. attachLevel registers the panel with a battle; battle state
 * changes reach onChanged, which calls setStrip to rebuild or tear down the tiles and three
 * effects. Launcher callbacks keep counts in step: a selection adds one, and a launch from the
 * strip subtracts one and moves an emptied tile to effectList. Each onKindSet tick either pays
 * remaining ammo into the score board or blinks the hint and auto-loads the next tile.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.actor.BaseEffect;
import com.nornetor.actor.TargetActor;
import com.nornetor.actor.TextEffect;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.LaunchListener;
import com.nornetor.d.l.d.actor.LaunchStats;
import com.nornetor.d.l.d.actor.Launcher;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.TripleSet;
import com.nornetor.d.listeners.DisposeUtil;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.gfx.PixelListener;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.StateNode;

public class TileBoardPanel extends SceneNode implements LoadListener, LaunchListener {
    private BattleScene level;
    private Launcher strip;
    private ButtonPanel score;
    private SceneNode container;
    private BaseEffect leftEffect;
    private BaseEffect rightEffect;
    private TextEffect meter;
    /**
     * Tiles whose count reached zero, taken off the board but held here until setStrip(null) or
     * onRelease disposes them.
     */
    private ObjectArray effectList;
    /**
     * Tile at board index 1 when the hint slot was added; onAction places the slot beside it only
     * while it is still at index 1.
     */
    private SceneNode highlighted;

    /**
     * Bonus-count steps already paid out; reset to 0 in onChanged when the battle leaves state 0.
     */
    private int stepIndex;

    private float spacing = 0.0F;

    private int sparkCount = 4;
    private float sparkScale = 0.7F;
    /**
     * The 8 bit picks the direction tiles shift in onAction, the 16 bit where the hint slot is
     * anchored; the default 9 has 8 set and 16 clear.
     */
    private int flags = 9;
    private boolean autoAdvance = true;
    /**
     * Scene time of the last tryFire load; MIN_VALUE means none yet, so the first auto-load may
     * run at once.
     */
    private long lastHintTime = Long.MIN_VALUE;

    public TileBoardPanel(LevelScene scene) {
        super(scene, 600, 0);
        setFlag(2, false);
        addFlagsAt(2, 132);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Unregisters from the battle and disposes the parked tiles, then clears the list so a
        // second release skips it.
        BattleScene battle = this.level;
        if (battle != null) {
            battle.removeThreat(this);
            battle.removeStateListener(this);
        }
        if (this.effectList != null) {
            DisposeUtil.disposeAll(this.effectList);
            this.effectList = null;
        }
    }

    public void attachLevel(BattleScene battle, ButtonPanel scoreBoard, SceneNode container, boolean withHighlight) {
        // Unregisters from any previous battle first, so calling again switches battles. With a
        // battle that has launchers, the first becomes the strip and the effects go into the
        // container; with null, effects are removed and closed, children detached and the
        // highlight cleared. Score board and container are stored in both cases.
        if (this.level != null) {
            this.level.removeStateListener(this);
            this.level.removeThreat(this);
        }
        this.level = battle;
        if (this.level != null) {
            this.level.onAction(this);
            ObjectArray launchers = this.level.getLaunchers();
            if (launchers.getSize() > 0) {
                setStrip((Launcher) launchers.elementAt(0));
                if (withHighlight) {
                    // The hint slot starts at tint 0 as child 1; highlighted becomes the second
                    // tile that setStrip just built.
                    SceneNode slot = (SceneNode) getStage().newObjectOfType(604);
                    setTint(slot, 0.0F);
                    setChild(1, slot);
                    this.highlighted = getTile(1);
                }
                if (this.leftEffect != null) {
                    container.addChild(this.leftEffect);
                }
                if (this.rightEffect != null) {
                    container.addChild(this.rightEffect);
                }
                if (this.meter != null) {
                    container.addChild(this.meter);
                }
            }
        } else {
            if (this.leftEffect != null) {
                if (container != null) {
                    container.removeChild(this.leftEffect);
                }
                this.leftEffect.close();
            }
            if (this.rightEffect != null) {
                if (container != null) {
                    container.removeChild(this.rightEffect);
                }
                this.rightEffect.close();
            }
            if (this.meter != null) {
                if (container != null) {
                    container.removeChild(this.meter);
                }
                this.meter.close();
            }
            detachChildren();
            this.highlighted = null;
        }
        this.score = scoreBoard;
        this.container = container;
    }

    public void setStrip(Launcher launcher) {
        this.strip = launcher;
        // Null tears the strip down: unregisters the threat, disposes the tile container and disposes
        // the parked tiles. The level must be set first, since it is used in both branches.
        if (launcher == null) {
            this.level.removeThreat(this);
            if (getChild(0) != null) {
                takeChildAt(0).dispose();
                if (this.effectList != null) {
                    DisposeUtil.disposeAll(this.effectList);
                }
                this.effectList = null;
            }
            return;
        }
        this.level.addThreat(this);
        LevelScene scene = (LevelScene) getStage();
        // Child 0 is a fresh bar holding the tiles; getTileCount, getTile and findTile all read
        // it.
        setChild(0, getTitle());
        this.effectList = new ObjectArray(16, 8);
        SpriteLayerBase layer = this.level.getSpriteLayer();
        PairSet types = launcher.getLoadedTypes();
        if (types != null) {
            // Each histogram entry yields a cell x, y and a count; obtainTile merges it into any
            // tile already at that cell.
            TripleSet histogram = GridUtil.toHistogram(types);
            int count = histogram.getCount();
            // While the level runs (isActive: not completed), tiles are shown but their component
            // flag is turned off, so they take neither the focus nor a select.
            boolean editable = !this.level.isActive();
            SceneNode current = launcher.getCurrentAmmo();
            CountedNode found = null;
            for (int i = 0; i < count; i++) {
                int x = histogram.firstOf(i);
                int y = histogram.secondOf(i);
                CountedNode tile = obtainTile(x, y, histogram.getThird(i));
                if (current != null && current.getX() == x && current.getY() == y) {
                    found = tile;
                }
                if (!editable) {
                    tile.peekComponent().setFlagState(false);
                }
            }
            if (found != null) {
                selectTile(found, true);
            }
        }
        // Effects are recreated on every non-null setStrip; attachLevel and onChanged add them to the
        // container afterwards.
        this.leftEffect = scene.createEffect(layer, 20012, 0);
        this.leftEffect.reserve(2, 3);
        this.rightEffect = scene.createEffect(layer, 20008, 0);
        this.rightEffect.allocate(2);
        this.meter = (TextEffect) scene.createEffect(layer, 20007, 0);
        this.meter.allocate(30);
        this.meter.setOffset(this.meter.getOffsetX() * 0.0F, this.meter.getOffsetY() * 0.0F);
        this.meter.setLifeLimit(750);
    }

    protected SceneNode getTitle() {
        LevelScene scene = (LevelScene) getStage();
        JointNode bar = (JointNode) scene.newObjectOfType(23);
        bar.setFlag(16, true);
        bar.setBarHeight(16);
        // The gap is the spacing field, 0 by default, times the scene's average scale.
        bar.setGap(0, this.spacing * scene.getAverageScale(), -1);
        bar.setLength(204.8F);
        return bar;
    }

    /**
     * Adds count to the tile at (x, y), creating it when absent; a new tile gets one increment
     * fewer. Example: obtainTile(3, 4, 2) on an empty board creates a tile and increments it once,
     * while an existing tile gets two increments.
     */
    protected CountedNode obtainTile(int x, int y, int count) {
        CountedNode tile = findTile(x, y);
        int step = 0;
        if (tile == null) {
            tile = createTile(x, y);
            count--;
            getChild(0).addChild(tile);
        }
        for (; step < count; step++) {
            tile.increment();
        }
        return tile;
    }

    protected void activateTile(StateNode tile) {
        // Plays the right effect at the tile's origin in container space with a radius of four
        // unit sizes, then detaches the tile and parks it in effectList. obtain and release are
        // paired around the pooled point.
        Vector3 point = Vector3.obtain();
        point.setZero();
        tile.transformPoint(this.container, point);
        this.rightEffect.hitTest(0, point, this.level.getUnitSize() * 4.0F);
        Vector3.release();
        tile.setRoot((EntityScene) null);
        getChild(0).removeChild(tile);
        this.effectList.add(tile);
    }

    protected void selectTile(CountedNode node, boolean selected) {
        // Each tile is set active only when it is the given node, so at most one stays active and
        // a null node deactivates all.
        int count = getTileCount();
        for (int i = 0; i < count; i++) {
            CountedNode tile = getTile(i);
            tile.setActive(tile == node, selected);
        }
    }

    protected int findSelectedIndex() {
        int count = getTileCount();
        for (int i = 0; i < count; i++) {
            if (getTile(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the index after the selected tile, wrapped to 0..count-1, or 0 when none is selected
     * (-1 with no tiles). For example, with 3 tiles and index 2 selected, it asks wrapRange for 3.
     */
    protected int nextSelectableIndex() {
        int index = findSelectedIndex();
        if (index == -1) {
            return getTileCount() > 0 ? 0 : -1;
        }
        return MathUtil.wrapRange(index + 1, 0, getTileCount());
    }

    @Override
    public void onLoaded(Launcher launcher, TargetActor ammo, boolean flag) {
        // A cell with no tile gives null, which deactivates every tile.
        selectTile(findTile(ammo.getX(), ammo.getY()), false);
    }

    @Override
    public void onLaunched(Launcher launcher, TargetActor ammo, Vector3 point, float amount) {
        if (launcher == this.strip) {
            CountedNode tile = findTile(ammo.getX(), ammo.getY());
            // Only launches from the current strip count; when decrement returns 0 the tile leaves
            // the board through activateTile.
            if (tile.decrement() == 0) {
                activateTile(tile);
            }
        }
    }

    @Override
    public void onAmmoSelected(Launcher launcher, TargetActor ammo) {
        // Unlike onLaunched, this adds one for any launcher, creating the cell's tile when needed.
        obtainTile(ammo.getX(), ammo.getY(), 1);
    }

    protected CountedNode createTile(int x, int y) {
        SceneNode sprite = this.level.getSpriteLayer().createDefaultSprite(x, y);
        LevelScene scene = (LevelScene) getStage();
        // The tile wraps a default sprite for the cell drawn at scale 1, and its component gets
        // the same layer value StripSprite uses.
        scene.drawDefault(sprite, 1.0F);
        CountedNode tile = (CountedNode) scene.addNode(133, Binding.wrapObject(sprite));
        tile.peekComponent().setLayer(7167);
        // Tile state changes come back to onChanged with the tile as context.
        tile.onAction((LoadListener) this);
        return tile;
    }

    protected final int getTileCount() {
        return getChild(0).getChildCount();
    }

    protected CountedNode getTile(int index) {
        return (CountedNode) getChild(0).getChild(index);
    }

    protected CountedNode findTile(int x, int y) {
        SceneNode tiles = getChild(0);
        int count = tiles.getChildCount();
        for (int i = 0; i < count; i++) {
            CountedNode tile = (CountedNode) tiles.getChild(i);
            SceneNode sprite = tile.getFirstChild();
            if (sprite.getX() == x && sprite.getY() == y) {
                return tile;
            }
        }
        return null;
    }

    protected boolean tryFire(CountedNode tile) {
        // Returns false when the strip has no current ammo or the tile already matches it. On
        // success it syncs the level, plays a sound, records a manual ammo load, hides the hint
        // slot and stamps lastHintTime, which holds the next auto-load off for 500 scene-time
        // units.
        SceneNode sprite = tile.getFirstChild();
        TargetActor ammo = this.strip.getCurrentAmmo();
        if (ammo == null || GridUtil.sameCell(sprite, ammo)) {
            return false;
        }
        this.strip.selectType(sprite.getX(), sprite.getY());
        this.level.sync();
        this.level.getSoundManager().playSoundDefault(3);
        ((LaunchStats) this.level.getSettings()).recordManualAmmoLoad();
        SceneNode slot = getChild(1);
        if (slot != null && slot.hasFlag(1024)) {
            slot.setVisible(false);
        }
        this.lastHintTime = this.level.getSceneTime();
        return true;
    }

    public void startBonusCount() {
        // State 100 makes onKindSet pay remaining ammo into the score; state 101, also reached
        // when counting ends, is used when autoAdvance is off or the first launcher has no ammo.
        if (this.autoAdvance && this.level.getFirstLauncher().countAmmo() > 0) {
            setState(100);
        } else {
            setState(101);
        }
    }

    @Override
    protected void onStateChanged(int previous, int current) {
        super.onStateChanged(previous, current);
    }

    @Override
    protected void onKindSet(int tick) {
        super.onKindSet(tick);
        // One ammo is paid per step, where step is elapsed / 750, while step is below the ammo
        // count; stepIndex stops a step paying twice and lets skipped steps catch up one per tick.
        // Example: tiles counting 2 and 3 with elapsed 2300 give step 3; counted reaches 2, then 5
        // at the second tile, so that tile's points are added.
        if (this.state == 100) {
            int elapsed = getElapsed();
            int ammoCount = this.strip.countAmmo();
            int step = elapsed / 750;
            int tileIndex = 0;
            if (step < ammoCount && this.stepIndex <= step) {
                LevelScene scene = (LevelScene) getStage();
                int counted = 0;
                do {
                    CountedNode tile = getTile(tileIndex);
                    counted += tile.getCount();
                    if (counted > step) {
                        // The points come from the sprite definition's group field (its score).
                        int points = ((TargetActor) tile.getFirstChild()).getDef().group;
                        Vector3 point = Vector3.obtain();
                        point.setZero();
                        tile.transformPoint(this.container, point);
                        this.leftEffect.hitTest(2, point, this.level.getUnitSize() * 10.0F);
                        this.meter.drawNumber(point, this.level.getSpriteLayer().getNode(this.sparkCount), this.sparkScale, points);
                        Vector3.release();
                        this.score.setTarget(this.score.getTarget() + points);
                        this.level.getSoundManager().playSoundDefault(18);
                    }
                    tileIndex++;
                } while (counted <= step);
                this.stepIndex++;
            } else if (NodeUtils.countVisible(this.container.getChildList(), false) == 0) {
                setState(101);
            }
        } else if (!this.level.hasObservers()) {
            SceneNode slot = getChild(1);
            if (slot != null && slot.hasFlag(1024)) {
                // Blink: level elapsed 0 to 332 gives tint 0, 333 to 665 gives 1, and so on.
                setTint(slot, (this.level.getElapsed() / 333) % 2 == 0 ? 0.0F : 1.0F);
            }
            int ammoState = this.level.getFirstLauncher().getAmmoState();
            // Auto-load needs a known ammo state above the level's minimum score and 500
            // scene-time units since the last tryFire, or none yet. Example: with 2 tiles and
            // index 1 active, nextSelectableIndex wraps to 0.
            if (ammoState != Integer.MIN_VALUE && ammoState > this.level.getMinScore() && (this.lastHintTime == Long.MIN_VALUE || this.level.getSceneTime() - this.lastHintTime >= 500)) {
                int index = nextSelectableIndex();
                if (index != -1) {
                    tryFire(getTile(index));
                }
            }
        }
    }

    private void setTint(SceneNode node, float value) {
        // The value fills all four colour channels; the node must be a PixelListener.
        int color = PixelUtil.packFloats(value, value, value, value);
        ((PixelListener) node).onResize(0, color);
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox current, BoundingBox result) {
        // The panel always reports cleared bounds, whatever current holds.
        result.clear();
        return result;
    }

    @Override
    public void onChanged(LoadContext context, int oldState, int newState) {
        BattleScene battle = level;
        // A tile as context entering state 2 disables the battle's launchers and loads that tile's
        // ammo through tryFire; other tile states are ignored.
        if (context != battle) {
            if (newState != 2) {
                return;
            }
            battle.setLaunchersEnabled(false);
            tryFire((CountedNode) context);
            return;
        }
        // Battle leaving state 0: old effects are removed and closed, setStrip rebuilds tiles and
        // effects for the first launcher, the new effects go into the container and the bonus
        // count restarts.
        if (oldState == 0) {
            Launcher first = battle.getFirstLauncher();
            if (first != null && leftEffect != null) {
                if (container != null) {
                    container.removeChild(leftEffect);
                    container.removeChild(rightEffect);
                    container.removeChild(meter);
                }
                leftEffect.close();
                rightEffect.close();
                meter.close();
            }
            setStrip(first);
            if (first != null && container != null) {
                container.addChild(leftEffect);
                container.addChild(rightEffect);
                container.addChild(meter);
            }
            stepIndex = 0;
        }
        // Battle entering state 0 tears the strip down, after the rebuild above when the old state
        // was also 0.
        if (newState == 0) {
            setStrip((Launcher) null);
        }
    }

    @Override
    public void onBuilt(Launcher launcher) {
    }

    @Override
    public boolean canChange(LoadContext context, int oldState, int newState) {
        return true;
    }

    @Override
    public void onUnloaded(Launcher launcher, TargetActor ammo, boolean flag) {
    }

    @Override
    protected void onAction(BoundingBox bounds) {
        super.onAction(bounds);
        // Each tile's Y component becomes half the height its Y scale adds: height 40 at scale 1.5
        // gives (60 - 40) / 2 = 10, kept as 10 when the 8 bit is set and made -10 otherwise.
        int flagsOn = (flags & 8) != 0 ? 1 : 0;
        int count = getTileCount();
        for (int i = 0; i < count; i++) {
            CountedNode tile = getTile(i);
            Transform transform = tile.getValidTransform();
            float height = tile.getBounds().getHeight();
            float offset = ((transform.getScale(1) * height) - height) / 2.0F;
            if (flagsOn == 0) {
                offset = -offset;
            }
            transform.setComponent(1, offset);
        }
        SceneNode slot = getChild(1);
        if (slot != null && slot.hasFlag(1024)) {
            SceneNode target = this.highlighted;
            // The slot is shown only while the highlighted tile sits at board index 1; otherwise
            // it is hidden and positioning stops.
            if (target == null || getChild(0).indexOfChild(target) != 1) {
                slot.setVisible(false);
                return;
            }
            BoundingBox targetBounds = target.getBounds();
            Vector3 point = Vector3.obtain();
            // With the 16 bit the slot's maxY meets the point at 0.1 of the tile's height; without
            // it, its minY meets the point at 0.9, both in this panel's space.
            if ((flags & 0x10) != 0) {
                point.set(0.0F, targetBounds.pointAtY(0.1F), 0.0F);
                target.transformPoint(this, point);
                point.y -= slot.getBounds().maxY;
            } else {
                point.set(0.0F, targetBounds.pointAtY(0.9F), 0.0F);
                target.transformPoint(this, point);
                point.y -= slot.getBounds().minY;
            }
            slot.getValidTransform().setPositionVector(point);
            Vector3.release();
        }
    }

    public void setFlags(int flags) {
        // Replaces every flag bit at once; onAction reads the 8 and 16 bits on its next run.
        this.flags = flags;
    }
}
