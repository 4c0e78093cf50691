/*
 * Base class for the machines in this package. It builds parts through createPart, which records
 * them so that applyScene can attach each one to the body's physics layer. It adds exhausts into
 * slot 0 of the damage machine and keeps an optional overlay emitter that update switches on and
 * paces once power drops. The active flag lives on the damage machine, and writeProperties and
 * readProperties persist it under the pilot key only for defs carrying flag 65536.
 */
package com.game.battle.machines;

import com.nornetor.d.game.EntityDef;
import com.nornetor.actor.ActorBase;
import com.nornetor.actor.BaseBody;
import com.nornetor.actor.BaseEffect;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.GameEntityFactory;
import com.nornetor.actor.SpriteState;
import com.nornetor.actor.TargetActor;
import com.nornetor.actor.TileLayer;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.particle.ParticleEmitter;
import com.nornetor.d.scene.NamedComponent;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.arrays.ObjectArray;

public class Vehicle extends TargetActor {
		/**
		 * Null when the vehicle is built with overlay false; update then skips the overlay branch.
		 */
		private ParticleEmitter overlay;
		/**
		 * Created lazily on the first addChild, so it stays null for a vehicle with no parts;
		 * applyScene checks for that.
		 */
		private ObjectArray children;

		public Vehicle(GameRuleset set, int kind, int flags, SpriteState ss,
				DamageMachine machine, boolean overlay) {
			super(set, kind, flags, ss, machine);
			if (overlay) {
				this.initOverlay();
			}
		}

		/**
		 * The five-argument form always builds the overlay.
		 */
		public Vehicle(GameRuleset set, int kind, int flags, SpriteState ss,
				DamageMachine machine) {
			this(set, kind, flags, ss, machine, true);
		}

		public Vehicle(Vehicle original) {
			super(original);
			overlay = (ParticleEmitter) ObjectArrayUtil.copy(original.overlay); 
			children = ObjectArray.copy(original.children);
		}

		@Override
		public Object copy() {
			return new Vehicle(this);
		}

		private void initOverlay() {
			BaseBody body = this.getBody();

			// The found effect becomes the overlay's system. The overlay is sized at 1.5 body
			// units and starts inactive until update turns it on.
			BaseEffect nil = body.findCandidate(20010, 0, true);

			GameRuleset params = (GameRuleset) this.getStage();
			this.overlay = params.createArmSketch(body.getUnitSize() * 1.5f);

			this.overlay.setOwner(this);
			this.overlay.setSystem(nil);
			this.overlay.setSpawnTarget(0xff444444);
			this.overlay.setActive(false);

			this.addAttachment((NamedComponent) this.overlay);
		}

		protected void addChild(TargetActor limb) {
			if (this.children == null) {
				this.children = new ObjectArray(4, 8);
			}
			this.children.add(limb);
		}

		protected TargetActor createPart(int major, int minor) {
			GameEntityFactory factory = (GameEntityFactory) getStage();
			// Parts made here are attached to the body's first fixture in applyScene, so they need
			// no separate attach.
			TargetActor limb = factory.createAv(major, minor);
			this.addChild(limb);

			return limb;
		}

		protected final TargetActor createLimb(int count) {
			return this.createPart(20002, count);
		}

		protected final TargetActor createJoint(int irregular) {
			return this.createPart(20101, irregular);
		}

		/**
		 * The exhaust goes into slot 0 of the current damage machine frame. The first call on an
		 * empty slot stores the exhaust there directly. A second call finds that exhaust, an
		 * ActorBase, moves it into a new group and appends itself. Any later call appends to that
		 * group.
		 */
		protected ActorBase addExhaust(float x, float y, float rotation) {
			GameRuleset params = (GameRuleset) this.getStage();
			TileLayer sheet = params.getBlockView();

			DecorStyle exhaustSearch = sheet.findSprite("EXHAUST");
			com.nornetor.actor.SceneNode exhaust = (com.nornetor.actor.SceneNode) params.createObject(
					2010, 0, (EntityDef) new SpriteState(exhaustSearch, null));
			exhaust.addEmitter(params.createArm());
			Transform myTransform = exhaust.getValidTransform();
			myTransform.setPosition(x, y, 0);
			myTransform.setScaleComponent(2, rotation);

			DamageMachine base = (DamageMachine) this.getCurrentFrame();
			final SceneNode target = base.getChild(0);

			if (target == null) {
				base.setChild(0, exhaust);
			} else {
				SceneNode group;
				// a single actor in slot 0 is moved into a new group so several exhausts can share it
				if (target instanceof ActorBase) {
					group = params.createNode(2, 2, true);
					group.addFlagsAt(2, 128);

					base.setChild(0, group);
					group.addChild(target);

				} else {
					group = target;
				}
				
				group.addChild(exhaust);
			
			}

			return exhaust;	    
		}
    	    
		/**
		 * The active flag is stored as the machine's secondary flag. writeProperties and readProperties
		 * persist it through that flag.
		 */
		public void setActive(boolean active) {
			((DamageMachine) this.getCurrentFrame()).setSecondary(active);
	}
	
	  /**
	   * Reads the same secondary flag that setActive writes, so it reflects whatever
	   * readProperties restored.
	   */
	  public boolean isActive() {
		  return ((DamageMachine) this.getCurrentFrame()).hasSecondary(); 
	  }
	
	@Override
	protected void applyScene(Scene host) {
		super.applyScene(host);

		if (host != null) {
			BaseBody body = this.getBody();
			SceneNode fixture = body.getPhysicsLayer();
			// Parts are attached in creation order; with no parts, children is null and nothing is
			// attached.
			ObjectArray parts = this.children;
			if (parts != null) {
				final int count = parts.getSize();
				for (int i = 0; i < count; i++) {
					SceneNode my = (SceneNode) this.children.elementAt(i);
					body.attach(fixture, my);
				}
			}
		}
    }
        
        
	@Override
	public void update(float px, float py, float power) {
		super.update(px, py, power);

		((DamageMachine) this.getCurrentFrame()).updateDamage(px, py, power);

		// below three quarters of its power the vehicle shows the overlay, faster the weaker it is
		if (this.overlay != null && this.getState() != 1) {
			// pwr is py / power; pwr / .75 maps the 0 to 0.75 band onto 0 to 1, so a pwr of 0.375
			// passes 0.5 as the blend between 250 and 1500.
			final float pwr = py / power;
			if (pwr <= .75f) {
				final int delta = MathUtil.lerpInt(1000 / 4, 1000 * 3 / 2, pwr / .75f);
				// The overlay is switched on only once; later ticks just update its lifetime
				// range.
				if (!this.overlay.isReady()) {
					this.overlay.setActive(true);
				}
				this.overlay.setLifetimeRange(delta, 0);
			}
		}
	}
	
	@Override
	public void writeProperties(PropertyAccessor out) {
		super.writeProperties(out);

	 	// Only the inactive case is written. Without a pilot entry, load leaves the state set
	 	// by the superclass.
	 	if (((FixedSprite) this.getDef()).hasFlag(65536) && !this.isActive()) {
			out.put("pilot", "FALSE");
		}
	}
	
	@Override
	public void readProperties(PropertyReader in) {
		super.readProperties(in);
		if (((FixedSprite) this.getDef()).hasFlag(65536)) {
			final String keyWord = PropertyHelper.getString(in, "pilot");
			// Only the exact, case-sensitive string FALSE clears the flag; any other value is
			// ignored.
			if (keyWord != null && keyWord.equals("FALSE")) {
				this.setActive(false);
			}
		}
	}
		
}
