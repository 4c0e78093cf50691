/*
 * Edits a particle emitter actor: its effect type, the entity it follows, its front flag and the
 * lifetime, radius and velocity settings of its ParticleEmitter. onEnter builds a section of
 * effect prototypes from the types found under the effect slot, then recreates every control and
 * fills it from the emitter. canHandle writes a changed control back. Two picks come back later:
 * the effect type through onEntry and the followed entity through onItemSelected. Radii and
 * velocities are shown divided by getScale and stored multiplied by it.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.aj.text.FloatRangeElement;
import com.nornetor.d.aj.text.PrefixedNameListElement;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.game.LevelGame;
import com.nornetor.actor.BaseEffect;
import com.nornetor.actor.ParticleEmitterActor;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.l.a.techtree.PickInfoItem;
import com.nornetor.d.l.a.techtree.TechTreeView;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.Listener;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.q.vecmath.Axis;
import com.nornetor.particle.ParticleEmitter;
import com.nornetor.particle.ParticleSystem;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemSelectionListener;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.ab.control.LabelSelectorView;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.a.scene.SocialScene;

public class ParticleSystemPanel extends PickInfoItem implements ItemSelectionListener, Listener
{
	private LabelSelectorView particleSystemControl;
	private StateNode sourceButton, pickMainButton, frontToggle, addDelaySlider, radiusSlider, radiusDevMinSlider,
		radiusDevMaxSlider;
	/**
	 * Index 0 and 1 each get one axis, and the three arrays are filled and read in parallel.
	 */
	private StateNode[] velocitySliders = new StateNode[2];
	private StateNode[] velocityDevMinSliders = new StateNode[2];
	private StateNode[] velocityDevMaxSliders = new StateNode[2];

	/**
	 * Child index in the scene whose children buildParticleSystem scans for effect types.
	 */
	private final int effectIndex;

	public ParticleSystemPanel(SocialScene scene, int scale, int style, ItemState itemState, int effectIndex)
	{
		super(scene, scale, style, itemState);
		this.effectIndex = effectIndex;
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		TechTreeView owner = getOwner();
		StringTable strings = getApp().getStringTable();

		// The prototype section is rebuilt on every entry, but it is added to the panel only when
		// the source button is pressed.
		particleSystemControl = owner.addNodeSection(buildParticleSystem(), owner.getTechScale(),
			null, new LiteralElement("Particle System"),
			589505315);

		sourceButton = onRecycle(ElementCounter.EMPTY);
		pickMainButton = onRecycle(ElementCounter.EMPTY);
		frontToggle = onRecycle(new PrefixedNameListElement(strings, new LiteralElement("Front: %0"), codes));

		float unit = getScene().getMsPerTick();
		// The delay slider moves in whole ticks up to 2000 ms. With 20 ms per tick, max is 100 and
		// the range is 20..2000 over 101 values. With 30 ms, max is 66.67 and the cast gives 67
		// values.
		float max = 2000 / unit;
		addDelaySlider = onRecycle(new FloatRangeElement("Add delay (ms): %0", unit, unit * max, (int)(max + 1)));

		radiusSlider = onRecycle(new FloatRangeElement("Radius: %0", 0.5f, 5, 21));
		radiusDevMinSlider = onRecycle(new FloatRangeElement("Radius dev min: %0", -5, 5, 43));
		radiusDevMaxSlider = onRecycle(new FloatRangeElement("Radius dev max: %0", -5, 5, 43));

		for (int index = 0; index < velocitySliders.length; index++)
		{
			char axis = Axis.upperAxis(index);
			velocitySliders[index] = onRecycle(new FloatRangeElement("Velocity " + axis + ": %0", -10, 10, 101));
			velocityDevMinSliders[index] = onRecycle(new FloatRangeElement("Velocity dev min " + axis + ": %0", -10, 10,
				101));
			velocityDevMaxSliders[index] = onRecycle(new FloatRangeElement("Velocity dev max " + axis + ": %0", -10, 10,
				101));
		}

		ParticleEmitterActor emitter = getEmitter();
		if (emitter != null)
		{
			// applySystem runs before any setting or the effect label is read.
			emitter.applySystem();
			ParticleEmitter settings = emitter.getSettings();
			float factor = getScale();

			addStyleNodeIfNeeded();
			refreshEffectType();

			add(sourceButton);
			pickMainButton.setFormatter(new LiteralElement(pickLabel("main entity", emitter.getEntityId())));
			add(pickMainButton);
			frontToggle.setSize(emitter.isFront() ? 1 : 0);
			add(frontToggle);

			// The delay slider shows and edits the minimum lifetime, and canHandle keeps the
			// maximum lifetime unchanged when writing it.
			addDelaySlider.setValue(settings.getMinLifetime());
			add(addDelaySlider);

			// Stored sizes are divided by the scale for display: with scale 32, a base scale of 64
			// shows as 2.
			radiusSlider.setValue(settings.getBaseScale() / factor);
			radiusDevMinSlider.setValue(settings.getScaleBound(0) / factor);
			radiusDevMaxSlider.setValue(settings.getScaleBound(1) / factor);
			add(radiusSlider);
			add(radiusDevMinSlider);
			add(radiusDevMaxSlider);

			for (int index = 0; index < velocitySliders.length; index++)
			{
				float factor2 = factor;
				velocitySliders[index].setValue(settings.getGroupStart(index) / factor2);
				velocityDevMinSliders[index].setValue(settings.getGroupValue(index, 0) / factor2);
				velocityDevMaxSliders[index].setValue(settings.getGroupValue(index, 1) / factor2);
				add(velocitySliders[index]);
				add(velocityDevMinSliders[index]);
				add(velocityDevMaxSliders[index]);
			}
		}
	}

	protected final ParticleEmitterActor getEmitter()
	{
		return (ParticleEmitterActor)getTarget();
	}

	@Override
	protected boolean canHandle(SceneNode lowNode)
	{
		boolean flag = super.canHandle(lowNode);
		if (!flag)
		{
			if (lowNode == pickMainButton)
			{
				// setSlotIndex(0) and requestCallback start a pick, and the chosen node arrives
				// later in onItemSelected.
				TechTreeView owner = getOwner();
				setSlotIndex(0);
				owner.requestCallback(this);
				flag = true;
			}
			else if (lowNode == sourceButton)
			{
				// The panel registers as listener before the section is shown, so the choice made
				// there comes back through onEntry.
				particleSystemControl.setListener(this);
				add(particleSystemControl);
				flag = true;
			}
			else
			{
				ParticleEmitterActor emitter = getEmitter();
				ParticleEmitter settings = emitter.getSettings();
				float factor = getScale();
				if (lowNode == frontToggle)
				{
					emitter.setFront(frontToggle.getSize() != 0);
					flag = true;
				}
				else if (lowNode == addDelaySlider)
				{
					settings.setLifetimeRange(addDelaySlider.getValue(), settings.getMaxLifetime());
					flag = true;
				}
				else if (lowNode == radiusSlider)
				{
					// Each setScale call passes back the other two components as read from
					// settings, so only the edited one changes. setGroup below follows the same
					// pattern.
					settings.setScale(radiusSlider.getValue() * factor, settings.getScaleBound(0),
						settings.getScaleBound(1));
					flag = true;
				}
				else if (lowNode == radiusDevMinSlider)
				{
					settings.setScale(settings.getBaseScale(), radiusDevMinSlider.getValue() * factor,
						settings.getScaleBound(1));
					flag = true;
				}
				else if (lowNode == radiusDevMaxSlider)
				{
					settings.setScale(settings.getBaseScale(), settings.getScaleBound(0), radiusDevMaxSlider.getValue()
						* factor);
					flag = true;
				}
				else
				{
					for (int index = 0; index < velocitySliders.length; index++)
					{
						if (lowNode == velocitySliders[index])
						{
							// Multiplying by the scale restores stored units: a slider value of
							// 1.5 with scale 32 stores 48.
							settings.setGroup(index, velocitySliders[index].getValue() * factor,
								settings.getGroupValue(index, 0), settings.getGroupValue(index, 1));
							flag = true;
						}
						else if (lowNode == velocityDevMinSliders[index])
						{
							settings.setGroup(index, settings.getGroupStart(index),
								velocityDevMinSliders[index].getValue() * factor, settings.getGroupValue(index, 1));
							flag = true;
						}
						else if (lowNode == velocityDevMaxSliders[index])
						{
							settings.setGroup(index, settings.getGroupStart(index), settings.getGroupValue(index, 0),
								velocityDevMaxSliders[index].getValue() * factor);
							flag = true;
						}
					}
				}
			}
		}
		return flag;
	}

	@Override
	public void onItemSelected(SceneNode node)
	{
		// Only TargetActors are accepted, and setTarget is skipped when the emitter already
		// follows the node.
		if (node instanceof TargetActor)
		{
			ParticleEmitterActor emitter = getEmitter();
			if (emitter.getTarget() != node)
			{
				emitter.setTarget((TargetActor)node);
			}
		}
	}

	private void refreshEffectType()
	{
		ParticleEmitterActor emitter = getEmitter();
		ParticleEmitter settings = emitter.getSettings();
		ParticleSystem system = settings.getSystem();

		LevelGame game = getLevel();
		// The effect label names the system by its x and y, through the level's node cache.
		String text = game.getNodeCache().formatName(system.getX(), system.getY(),
			(String)null);
		sourceButton.setFormatter(new LiteralElement(pickLabel("Effect Type", text)));
	}

	@Override
	public void onEntry(Object source, int keyHash, int keyIndex, Object value)
	{
		if (source == particleSystemControl)
		{
			ParticleEmitterActor emitter = getEmitter();
			// The section's key pair becomes the new particle type. It is then applied and
			// relabelled in the same order as in onEnter.
			emitter.setParticleType(keyHash, keyIndex, null);
			emitter.applySystem();
			refreshEffectType();
		}
	}

	private SceneNode getEffectSlot()
	{
		return getScene().getChild(effectIndex);
	}

	private ObjectArray buildParticleSystem()
	{
		getScene();
		LevelGame game = getLevel();
		// Children of the effect slot are grouped into a histogram of distinct (first, second)
		// pairs, and each pair is instantiated once as a prototype.
		PairSet usedTypes = GridUtil.toHistogram(GridUtil.toGrid(getEffectSlot().getChildList()));
		int count = usedTypes.getCount();
		ObjectArray targets = new ObjectArray(count);
		// Prototypes are built at three times the panel scale.
		float scale = getScale() * 3;

		for (int index = 0; index < count; index++)
		{
			SceneNode node = (SceneNode)game.newObjectNoData(usedTypes.firstOf(index), usedTypes
				.secondOf(index));
			// Objects that are not BaseEffects are skipped, so the returned array can hold fewer
			// than count entries.
			if (node instanceof BaseEffect)
			{
				BaseEffect effect = (BaseEffect)node;
				int levelCount = effect.getSourceCount();

				// One particle is spawned at the origin for each source level, so each level gets
				// a particle.
				for (int level = 0; level < levelCount; level++)
				{
					effect.spawnParticle(0, 0, 0, 0, 0, 0, scale, -1, level, 0, 0);
				}

				effect.addFlagsAt(2, 4);
				effect.markDirty();
				effect.setExtra(1);
				targets.add(effect);
			}
		}

		return targets;
	}
}
