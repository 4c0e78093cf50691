/*
 * Runs the timed score count-up on a result screen. getDefaultChild builds a frame with fixed
 * slots: 0 labels, 2 star text, 3 node 592, 4 bar, 5 an optional hidden finish tick, and 7 an
 * effect parent. It also pre-creates pooled effects and installs the frame as the overlay's
 * primary child, where getRootFrame reads it back. onAdvance raises progress by countDuration per
 * second until it reaches getTileWidth, then moves to sub-state 2 and may reveal the tick.
 * selectItem and the tick launch pooled effects at a node's position in slot 7, and canHandle
 * reacts to the (508, 53) node.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.actor.BaseEffect;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.engine.ui.animation.scene.HostBase;
import com.nornetor.d.al.a.scene.ProgressNode;
import com.nornetor.d.al.a.scene.TimedGridScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.PairVisitor;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.StepValue;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.l.d.actor.BattleScene;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.listeners.Holder;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.engine.core.ScreenParams;
import com.nornetor.engine.core.Sprite;
import com.nornetor.math.MathUtil;

public class ScoreCounter extends TimedGridScene implements PairVisitor {

	/**
	 * Region pairs for the four object types 591 to 594 created in getDefaultChild.
	 */
	private static final PairSet countPairs =
	new PairSet(new int[] {
		591, 0,
		592, 0,
		593, 0,
		594, 0,
	});
	
	private StateNode gradeSprite;
	private BaseEffect[] countSlots;
	private boolean ready = true;
	/**
	 * Count-up rate in progress units per second. onAdvance scales it by the elapsed milliseconds.
	 */
	private int countDuration = 4000;
	/**
	 * Scratch point, zeroed and reused on each renderSlot call instead of allocating a new one.
	 */
	private final Vector3 tmpPoint = new Vector3();
	
	public ScoreCounter(LevelScene app, int x, int y, ViewConfig view, boolean single, boolean record) {
		super(app, x, y, view, 
			new LiteralElement("ScoreCount"), 
			new LiteralElement("ScoreCountFinish"),
			createSprite(app, "ResultGrade", single),
			createSpriteAlt(app, "ResultGradeFinish", record));
		
		mergeRegion(0, countPairs);
	}
	
	public final boolean isReady() {
		return ready;
	}
	
	@Override
	protected SceneNode getDefaultChild() {
		StepValue s = getWorldEntity();
		LevelScene app = (LevelScene)getApp();
		Dispatcher outro = getOverlay();
		SceneNode out = app.createDefault(8);
		
		SceneNode labels = getLabels();
		// When a subclass returns null, the overlay gets this object as its pair visitor instead,
		// and slot 0 stays empty. onAction allows for that.
		if (labels != null) {
			visit(labels, labels);
			out.setChild(0, labels);
		} else {
			outro.setEntry((PairVisitor)this);
		}

		ProgressNode text = (ProgressNode)app.newObjectWithData(591, Holder.of(new Integer(s.getStars())));
		out.setChild(2, text);
		
		SceneNode fg = (SceneNode)app.newObjectOfType(592);
		out.setChild(3, fg);
		
		int count = getTileCount();
		// getTileCount may report Integer.MIN_VALUE, and the bar then starts at 0.
		if (count == Integer.MIN_VALUE) {
			count = 0;
		}
		
		HostBase bar = (HostBase)app.newObjectOfType(593);
		bar.getBar().setNumber(count);
		out.setChild(4, bar);
		
		// The tick is added hidden only while ready and the tile width exceeds the tile count.
		// updateFinishTick may show it later.
		if (isReady() && (getTileWidth() > getTileCount())) {
			SceneNode finish = (SceneNode)app.newObjectOfType(594);
			finish.setVisible(false);
			out.setChild(5, finish);
		}
		
		// Effect count is tile height plus one, plus one more if a tick exists. A height of 4 with
		// a tick gives 6 effects, and the last one serves the tick. A height of -1 leaves
		// countSlots unset.
		count = getTileHeight();
		if (count != -1) {
			count++;
			if (out.getChild(5) != null) {
				count++;
			}
			countSlots = new BaseEffect[count];
			
			for (int n = 0; n < count; n++) {
				BaseEffect ef = app.createEffect((SpriteLayerBase)app.getLevelGame(), 20012, 0);
				ef.addFlagsAt(2, 4);
				ef.reserve(2, 1);
				countSlots[n] = ef;
			}
		}
		
		SceneNode parent = app.createSquare(1, true);
		out.setChild(7, parent);
		
		outro.setPrimaryChild(out);
		return outro;
	}

	protected SceneNode getLabels() {
		JointNode out = (JointNode)getApp().newObjectOfType(23);
		out.initChildrenWithFlag(8, true);
		out.setGap(0, 0.0f, 36);
		return out;
	}

	@Override
	public void visit(ItemContainer children, ItemContainer grandChildren) {
		// The grade group goes into the inner container and is also kept for resolveNode.
		children.add(createLevelOneButton());
		grandChildren.add(createLevelTwoButton());
		StateNode grade = createGradeGroup();
		gradeSprite = grade;
		grandChildren.add(grade);
	}
	
	protected StateNode createGradeGroup() {
		StateNode out = addEntityWith(53, getApp().newRefAt(1852143732), null);
		Node group = out.getDefaultComponent();
		sendScreenRequest(group, 0, 543, 0);
		return out;
	}
	
	@Override
	protected Node resolveNode(Node node) {
		// Once visit has run, every node resolves to the grade group's component, whatever node is
		// passed in.
		StateNode grade = gradeSprite;
		if (grade != null) {
			return grade.getDefaultComponent();
		}
		return super.resolveNode(node);
	}
	
	@Override
	protected void setProgress(int p) { 
		super.setProgress(p);
		((HostBase)getRootFrame().getChild(3)).getBar().setNumber(p);
	}
	
	@Override
	protected void onAction(BoundingBox b) {
		SceneNode grid = getRootFrame();
		
		SceneNode taunt = grid.getChild(0);
		SceneNode score = grid.getChild(2);
		SceneNode multi = grid.getChild(3);
		SceneNode bar = grid.getChild(4);
		SceneNode finish = grid.getChild(5);
		
		// Parts sit at fixed fractions of the frame height. With minY 0 and maxY 200: node 3 at
		// 30, score at 86, bar at 130, labels at 165. The tick sits at 75% across b, level with
		// node 3.
		BoundingBox bounds = grid.getBounds();
		float x = bounds.getX();
		float min = bounds.minY;
		float max = bounds.maxY;
		
		multi.getValidTransform().setPosition(x, MathUtil.lerp(min, max, 0.15f), 0);
		score.getValidTransform().setPosition(x, MathUtil.lerp(min, max, 0.43f), 0);
		bar.getValidTransform().setPosition(x, MathUtil.lerp(min, max, 0.65f), 0);
		
		if (taunt != null) {
			taunt.getValidTransform().setPosition(x, MathUtil.lerp(min, max, 0.825f), 0);
		}
		
		if (finish != null) {
			finish.getValidTransform().setPosition(b.pointAtX(0.75f), MathUtil.lerp(min, max, 0.15f), 0);
		}
	}
	
	@Override
	protected void onAdvance(int timeDelta) {
		super.onAdvance(timeDelta);
		
		int count = getTileWidth();
		int p = getProgress();
		
		// Integer arithmetic: at 4000 units per second, a 16 ms step adds 64 and a 0 ms step adds
		// nothing.
		p += (countDuration * timeDelta) / 1000;
		
		// At the target, progress is clamped and the tick check runs with before 0, p equal to the
		// target, and the filled tile count.
		if (p >= count) {
			p = count;
			setSubState(2);
			int filled = getTileCount();
			updateFinishTick(0, count, filled);
		} else {
			tickCounter(timeDelta);
		}
		
		setProgress(p);
		ProgressNode text = (ProgressNode)getRootFrame().getChild(2);
		text.updateText(this, getWorldEntity(), p);
	}
	
	@Override
	public void selectItem(int index, SceneNode node) {
		super.selectItem(index, node);
		renderSlot(node, index);
	}

	protected final void renderSlot(SceneNode child, int index) {
		tmpPoint.setZero();
		SceneNode grid = getRootFrame();
		Vector3 p = child.transformPoint(grid.getChild(7), tmpPoint);
		renderSlotAt(grid.getChild(7), p, index);
	}
	
	/**
	 * band must be below countSlots.length. Each slot's effect is reused: it is relaunched,
	 * re-added and reset. Strength is the unit size * 10, for example a unit size of 3 gives 30.0.
	 */
	protected void renderSlotAt(SceneNode place, Vector3 root, int band) {
		LevelScene app = (LevelScene)getApp();
		BattleScene game = (BattleScene)getWorldState();
		BaseEffect ef = countSlots[band];
		ef.hitTest(2, root, game.getUnitSize() * 10.0f);
		place.addChild(ef);
		ef.refreshBounds();
	}
	
	protected void updateFinishTick(int before, int p, int count) {
		SceneNode tick = getRootFrame().getChild(5);
		if (tick != null) {
			if (!tick.hasFlag(1024)) {
				// The tick shows when the filled count is Integer.MIN_VALUE, or lies strictly
				// between before and p. Before 0 and p 100 show it for a count of 60, not for 100.
				// Flag 1024 on the tick blocks this, and the tick uses the last effect slot.
				if ((count == Integer.MIN_VALUE) || ((before < count) && (p > count))) {
					tick.setVisible(true);
					renderSlot(tick, countSlots.length - 1);
				}
			}
		}
	}
	
	@Override
	protected boolean canHandle(SceneNode node) {
		boolean ok = super.canHandle(node);
		if (!ok) {
			// If the current set has a later level, a dialog opens and the index advances by one.
			// On the last level, a dialog is built around the set's progress index instead.
			if ((node.getX() == 508) && (node.getY() == 53)) {
				Campaign c = (Campaign)getLevelState();
				int index = c.getCurrentLevelIndex();
				if (index < (c.getCurrentLevelSet().size() - 1)) {
					ok = showDialog(new Sprite(1, new ScreenParams(556)), true);
					// The index is advanced after showDialog returns, whatever that call answered.
					c.setCurrentLevelIndex(index + 1);
				} else {
					ViewConfig config = ViewConfig.wrap(new Integer(ProgressState.indexFor(c.getCurrentLevelSet().getIndex(), true)));
					config.setConfig(new Sprite(4, new ScreenParams(542)));
					ScreenParams p = new ScreenParams(553, 0, config);
					ok = showDialog(new Sprite(1, p), false);
				}
			}
		}
		return ok;
	}
	
	protected final SceneNode getRootFrame() {
		// Reads back the frame that getDefaultChild installed as the overlay's primary child.
		return createOverlay().getPrimaryChild();
	}
}
