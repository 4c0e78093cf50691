/*
 * Builds and animates a monster's layered image from a Counter spec. build lays out the children
 * as the body in slot 0, the mouth in slot 1, then the attachment images, then the eye images, and
 * records where the attachments and eyes start. setActive, onKindSet and onChanged later find
 * their layers through those start indexes. As a load listener it switches the mouth frame when
 * token or value 101 comes through.
 */
package com.game.battle.machines;

import com.nornetor.d.game.GameSession;
import com.nornetor.actor.AnimatedSprite;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.TileLayer;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.bounds.Circle;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.n.texture.Renderable;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.arrays.ObjectArray;
import com.game.blocks.ActivatableElement;

public class MonsterSprite extends ActivatableElement implements LoadListener {
	private int eyeStart = -1, attachStart = -1;
	private Counter spec;
	final DecorStyle body;

	/**
	 * The copy shares the original's spec and body objects rather than rebuilding them.
	 */
	public MonsterSprite(MonsterSprite original) {
		super(original);
		eyeStart = original.eyeStart;
		attachStart = original.attachStart;
		this.spec = original.spec;
		this.body = original.body;
	}

	@Override
	public Object copy() {
		return new MonsterSprite(this);
	}

	public MonsterSprite(BaseScene part, int kind, int flags, Counter spec) {
		super(part, kind, flags);
		addFlagsAt(2, 128);
		body = build(spec);
	}

	private DecorStyle build(Counter spec) {
		// spec is stored first because the setActive call at the end of build reads spec.scale and
		// spec.reversed.
		this.spec = spec;
		final GameRuleset part = (GameRuleset) getStage();
		final TileLayer sheet = part.getBlockView();

		final DecorStyle result = spec.getCurrent();

		final String prefix = result.getName();
		final ImageLayer body = part.createImage(result);
		// The mouth layer exists only when spec.visible is set; otherwise slot 1 holds null, which
		// onChanged checks for.
		final ImageLayer mouth = spec.visible ? part.createImage(sheet
				.findSprite(prefix + "_MOUTH")) : null;
						final ImageLayer[] attachments;
						if (spec.amount > 0) {
							attachments = new ImageLayer[spec.amount];
							for (int i = 0; i < spec.amount; i++) {
								DecorStyle attachedResult = sheet.findSprite(prefix
										+ "_ATTACH_" + i);
								attachments[i] = part.createImage(attachedResult);
							}
						} else {
							attachments = null;
						}
		final ImageLayer[] eyes;
		if (spec.scale > 0) {
			// A circular eye adds two layers and any other eye adds one, so eyes may end up longer
			// than spec.scale.
			final ObjectArray temp = new ObjectArray(spec.scale, spec.scale);
			
			final DecorStyle genericEyeResult = sheet.findSprite("MONSTER_EYE_0");
			
			for (int i = 0; i < spec.scale; i++) {
				final DecorStyle eyeResult = sheet.findSprite(prefix + "_EYE_" + i);
				
				final Shape2D hull = eyeResult.getStyle().getPart(0).getOrigin();

				// a circular eye is drawn as the generic eyeball plus an eyelid, both scaled to the circle
				if (hull instanceof Circle) {
					final Circle bounds = (Circle)hull;
					
					final DecorStyle eyelidResult = sheet.findSprite(prefix + "_EYELID");
					final AnimatedSprite genericEyeShape = genericEyeResult.getStyle();
					
					final AnimatedSprite eyelidShape = eyelidResult.getStyle();
					
					final float diameter = bounds.radius * 2f;
					final float gen_photon_width = genericEyeShape.getBounds().getWidth();
					// Fits the generic eyeball's width to the circle: a radius of 12 and a width
					// of 32 give 24 / 32 = 0.75, and that value is passed to both the eyeball and
					// eyelid shapes.
					final float gen_eye_zoom = diameter / gen_photon_width;
					
					final ImageLayer r_genericEye = part.createImage(genericEyeResult, genericEyeShape.withRotation(gen_eye_zoom));
					final ImageLayer r_eye_lid = part.createImage(eyelidResult, eyelidShape.withRotation(gen_eye_zoom));
					
					r_genericEye.getValidTransform().setPosition(bounds.centerX, bounds.centerY, 0);
					temp.add(r_genericEye);
					
					r_eye_lid.getValidTransform().setPosition(bounds.centerX, bounds.centerY, 0);
					temp.add(r_eye_lid);
					
				} else {
					ImageLayer r_eye = part.createImage(eyeResult);
					temp.add(r_eye);	
				}
				
				
			}

			eyes = new ImageLayer[temp.getSize()];
			temp.copyInto(eyes);
		} else {
			eyes = null;
		}
		// Worked layout: 2 attachments and one circular eye give attachStart 2 and needed 4, then
		// eyeStart 4 and needed 6, so slots 4 and 5 hold the eyeball and eyelid.
		int needed = 2;
		if (attachments != null) {
			this.attachStart = 2;
			needed += attachments.length;
		}
		if (eyes != null) {
			this.eyeStart = needed;
			needed += eyes.length;
		}

		initChildrenWithFlag(needed, false);
		setChild(0, body);
		setChild(1, mouth);
		if (this.eyeStart != -1) {
			this.setChildren(this.eyeStart, eyes);
		}
		if (this.attachStart != -1) {
			this.setChildren(this.attachStart, attachments);
		}
		// Applies the inactive eye state as soon as the children exist.
		this.setActive(false);

		return result;
	}
	@Override
	public void setActive(boolean active) {
		// With reversed set, the loop touches every second slot from eyeStart + 1; otherwise it
		// touches each slot from eyeStart in turn.
		final int count = this.spec.scale;
	
		for (int i = 0; i < count; i++) {
			if (spec.reversed) {
				// eyeball and eyelid alternate; the eyelid is the second of each pair
				final SceneNode leaf = this.getChild(this.eyeStart + i * 2 +1);
			
				// When the root is a GameSession and the sprite has this flag, the raw transform is
				// written. Otherwise the validated transform is used.
				final Transform parent = getRoot() instanceof GameSession && getOwnerActor().hasFlag(8388608) ? leaf.getTransform() : leaf.getValidTransform();
				parent.setScaleComponent(0, active ? 0f : (float)Math.PI);
			} else { 
			final Renderable part1 = (Renderable) this.getChild(this.eyeStart + i);					
			part1.setIndex(active ? 1 : 0);
			}
		}
	}
	
	@Override
	protected void onKindSet(int newState) {
		super.onKindSet(newState);

		// && binds tighter than ||, so animation runs when minValue is 0, or when minValue is 1
		// and the owner's state equals stepValue.
		final boolean anim = this.spec.minValue == 0
				|| this.spec.minValue == 1
				&& getOwnerActor().getState() == this.spec.stepValue;
		if (anim) {
			// The frame advances by one per 250 of elapsed time and wraps by each sprite's frame
			// count: elapsed 1300 gives index 5, which is frame 1 on a four-frame sprite.
			int index = this.getElapsed() / 250;
			// maxValue 0 animates the body in slot 0; maxValue 1 animates every attachment, but
			// only when attachments exist.
			if (this.spec.maxValue == 0) {
				final Renderable sprite = (Renderable) this.getChild(0);
				sprite.setIndex(index % sprite.getCount());
			} else if (this.spec.maxValue == 1 && this.attachStart != -1) {
				final int count = this.spec.amount;
				for (int i = 0; i < count; i++) {
					final Renderable part = (Renderable) this
							.getChild(this.attachStart + i);
					part.setIndex(index % part.getCount());
				}
			}

		}
	}

	

	@Override
	public boolean canChange(LoadContext c, int tokenId, int value) {
		// Every token is accepted, so every load event reaches onChanged.
		return true;
	}
	@Override
	public void onChanged(LoadContext c, int tokenId, int value) {
		// Both checks run, so when tokenId and value are both 101 the mouth ends on frame 1.
		if (tokenId == 101) {
			ImageLayer mouth = (ImageLayer) this.getChild(1);
			if (mouth != null) {
				mouth.setIndex(0);
			}
		}
		if (value == 101) {
			ImageLayer mouth = (ImageLayer) this.getChild(1);
			if (mouth != null) {
				mouth.setIndex(1);
			}
		}
	}

}
