/*
 * Edits a level's grading: one slider per star-grade threshold, a tutorial choice and a difficulty
 * slider, each written back into the record when it changes. setParentScene must be called before
 * onEnter, which builds the controls from the record and the source's save names. In canHandle, a
 * grade slider's chosen step becomes a threshold. Any lower slider set above that step, or higher
 * slider set below it, is handed to adjustGrade to keep the grades ordered.
 */
package com.nornetor.d.l.a.techtree;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.Level;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.game.StepValue;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.math.MathUtil;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemBaseView;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.CombinationElement;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.aj.text.IntRangeElement;

public class TutorialGradeEditor extends ItemBaseView {

	private SaveGame source;
	private Level record;

	private SceneNode[] gradeItems;

	private String[] tutorialNames;

	private StateNode tutorialBox;
	private StateNode difficultySlider;

	public TutorialGradeEditor(SocialScene aScene, int aX, int aY, ItemState aT) {
		super(aScene, aX, aY, aT);
	}

	/**
	 * Besides keeping the source, takes its current level as the record, which also sets flag
	 * 2097152 on this view.
	 */
	public void setParentScene(Campaign aLevelSource) {
		this.source = aLevelSource;
		setRecord(aLevelSource.getCurrentLevel());
	}

	protected final SaveGame getSource() {
		return this.source;
	}

	protected void setRecord(Level aRecord) {

		this.record = aRecord;

		addFlags(2097152);
	}

	protected final Level getRecord() {
		return this.record;
	}

	/**
	 * Builds the tutorial choices: "None" followed by the save names.
	 */
	protected void buildTutorialNames() {

		String[] saves = getSource().getSaveNames();

		// With no saves the only choice is "None"; otherwise the save names are shifted one place
		// so that index 0 stays free for "None".
		if (saves == null) {
			this.tutorialNames = new String[1];
		}

		else {
			this.tutorialNames = new String[saves.length + 1];
			System.arraycopy(saves, 0, this.tutorialNames, 1, saves.length);
		}

		this.tutorialNames[0] = "None";

	}

	@Override
	public void onEnter() {

		super.onEnter();

		ListScene list = getApp();
		Level rec = this.record;

		if (rec != null) {
			accepts(new LiteralElement(rec.getTitle()));
		}

		// This is rebuilt on every onEnter so the choices follow the source's current saves.
		buildTutorialNames();

		// Individual Grades
		if (rec instanceof StepValue) {

			StepValue qg = (StepValue) this.record;
			// The star count sets how many grade sliders are built; with zero stars none are made
			// and gradeItems keeps its prior value.
			int qc = rec.getStars();

			if (qc > 0) {
				this.gradeItems = new StateNode[qc];

				for (int i = 0; i < qc; i++) {
					this.gradeItems[i] = createGradeItem(qg, i);
					add(this.gradeItems[i]);

				}
			}

		}

		PropertySet props = rec.getAttributes();
		// A missing "tutorials" property selects "None". This matches canHandle, which removes
		// the property when "None" is chosen.
		Object tname = props.getString("tutorials");

		if (tname == null) {
			tname = this.tutorialNames[0];
		}

		this.tutorialBox = createTutorialBox("Tutorial:", this.tutorialNames,
				(String) tname);

		int difficulty = props.getIntOr("difficulty", 1);

		String diffTM = list.getStringTable().getDescription(1935960422);

		// Difficulty spans 1 to 10 and defaults to 1 when unset; createSlider clamps a stored
		// value that lies outside that range.
		this.difficultySlider = createSlider(diffTM, difficulty, 1, 10);

	}

	/**
	 * Unlike createSlider, this does not add the slider; onEnter adds it and stores it in
	 * gradeItems so that canHandle can find its index.
	 */
	protected SceneNode createGradeItem(StepValue qg, int index) {
		// The slider covers the grade's min..max range in getStepLimit steps and starts at the
		// grade's current step.
		StateNode sld = onRecycle(new IntRangeElement(
				"Score Grade " + (index + 1) + ": %0",
 qg
				.getBaseValue(index),
				qg.getMaxValue(index), qg.getStepLimit(index)));

		sld.addFlags(33554432);
		sld.setIntValue(qg.thresholdAt(index));

		return sld;
	}

	protected StateNode createSlider(String aLabel, int aInitial, int aMin,
			int aMax) {

		// A label without a format argument gets " %0" appended, so "Level" becomes "Level %0",
		// the same value slot the grade labels use.
		String flabel = !StringUtils.hasFormatArgs(aLabel) ? (aLabel + " %0")
				: aLabel;

		// One step per integer in the range: 1..10 gives 10 steps.
		StateNode retValue = onRecycle(new IntRangeElement(flabel, aMin, aMax,
				aMax - aMin + 1));

		retValue.addFlags(33554432);
		retValue.setIntValue(MathUtil.clampInt(aInitial, aMin, aMax));

		add(retValue);

		return retValue;
	}

	protected StateNode createTutorialBox(String aLabel, String[] aChoices,
			String aInitial) {

		StateNode retValue = onRecycle(new CombinationElement(aLabel + " %0",
				aChoices));
		retValue.select(aInitial);
		add(retValue);
		return retValue;
	}

	@Override
	protected void onExit() {
		super.onExit();
		// With no grade items, canHandle skips grade handling until onEnter rebuilds them.
		this.gradeItems = null;
	}

	/**
	 * Moves the grade slider at pos to aVal and updates its threshold.
	 */
	protected void adjustGrade(StateNode aItem, int pos, int aVal) {

		// Only sliders whose default component has flag 1024 are moved; the others keep both their
		// step and their threshold.
		if (aItem.getDefaultComponent().hasFlag(1024)) {

			aItem.setSize(aVal);
			rebalanceGrades(pos, aVal);
		}

	}

	/**
	 * Stores the threshold matching step aVal of the grade at pos.
	 */
	protected void rebalanceGrades(int pos, int aVal) {

		StepValue qg = (StepValue) this.getRecord();
		int itemCount = qg.getStepLimit(pos);
		int thresh = qg.getBaseValue(pos);
		// A single-step grade always gets its base value, which also avoids dividing by zero.
		// Otherwise the step is spread linearly: base 10, max 50, 5 steps and step 2 give 10 +
		// 40*2/4 = 30, using truncating integer division.
		int nval = itemCount == 1 ? thresh
				: (thresh + (qg.getMaxValue(pos) - thresh) * aVal
						/ (itemCount - 1));

		((StepValue) getRecord()).setThresholdAt(pos, nval);

	}

	@Override
	protected boolean canHandle(SceneNode aEvent) {
		boolean retValue = super.canHandle(aEvent);

		// Grade sliders are checked only when the superclass did not take the event and onEnter
		// has built them.
		if (!retValue && this.gradeItems != null) {

			int pos = ArrayUtils.indexOf(this.gradeItems, aEvent);

			if (pos != -1 && aEvent instanceof StateNode) {
				StateNode item = (StateNode) aEvent;

				StepValue rec = (StepValue) this.record;
				retValue = true;
				int selected = item.getSize();

				int lim = rec.getStars();

				rebalanceGrades(pos, selected);

				// Lower grades may not lie above the selected one
				for (int i = 0; i < pos; i++) {
					StateNode it2 = (StateNode) this.gradeItems[i];

					// E.g. with steps 3, 5, 4 and the middle slider changed to 2, the first slider
					// (3) is moved to 2 and the last (4) is left alone.
					if (it2.getSize() > selected) {
						adjustGrade(it2, i, selected);
					}

				}
				// Higher grades may not lie below the selected one
				for (int i = pos + 1; i < lim; i++) {
					StateNode it2 = (StateNode) this.gradeItems[i];

					if (it2.getSize() < selected) {
						adjustGrade(it2, i, selected);
					}

				}

			}

		}

		if (!retValue) {

			if (aEvent == this.tutorialBox) {
				String o = this.tutorialBox.getSelectedText();

				if ("None".equals(o)) {
					this.record.getAttributes().remove("tutorials");
				}

				else {
					this.record.getAttributes().set("tutorials", (Object) o);
				}

				retValue = true;
			}

			else if (aEvent == this.difficultySlider) {
				int val = this.difficultySlider.getIntValue();

				this.record.getAttributes().setInt("difficulty", val);
				retValue = true;
			}

		}

		return retValue;
	}

}
