/*
 * Builds the objects the level scene asks for by numeric id and caption, in place of the inherited
 * factory. Id 508 first rewrites its Binding through applyStyle with a constant chosen by caption
 * (119 to 132) and then lets the base factory build it. Ids 581 and 582, and id 583 with caption 0
 * or 2, give edit panels wrapped around the passed ItemState. Any case that leaves the result null
 * goes to the superclass.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.game.ui.LevelObjectFactory;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.al.animation.Binding;

/**
 * Creates the edit panels of the level scene.
 */
public abstract class EntityFactory extends LevelObjectFactory {

	protected EntityFactory(GameEngine container, SceneLayer layer, LayoutNode w, int scaler,
			int sizer) {
		// The superclass takes the layout node before the layer, so these two arguments swap
		// places here.
		super(container, w, layer, scaler, sizer);
	}

	@Override
	protected Object createObject(int id, int caption, Object bindings) {
		Object rc = null;
		switch (id) {
		case 508:
			Binding b = (Binding) bindings;
			switch (caption) {
			case 119:
				b = applyStyle(b, 1700949858);
				break;
			case 120:
				b = applyStyle(b, 1700946540);
				break;
			case 121:
				b = applyStyle(b, 1700947820);
				break;
			case 122:
				b = applyStyle(b, 1700947827);
				break;
			case 123:
				b = applyStyle(b, 1700950891);
				break;
			case 124:
				b = applyStyle(b, 1700950886);
				break;
			case 125:
				b = applyStyle(b, 1700947814);
				break;
			case 126:
				b = applyStyle(b, 1700947826);
				break;
			case 127:
				b = applyStyle(b, 1700947046);
				break;
			case 128:
				b = applyStyle(b, 1700947042);
				break;
			case 129:
				b = applyStyle(b, 1700946995);
				break;
			case 130:
				b = applyStyle(b, 1700947829);
				break;
			case 131:
				b = applyStyle(b, 1700950124);
				break;
			case 132:
				b = applyStyle(b, 1700948073);
				break;
			default:
				break;
			}
			// Id 508 always ends here; a caption outside 119 to 132 passes its binding through
			// unchanged.
			rc = super.createObject(id, caption, (Object) b);
			break;
		case 583:
			switch (caption) {
			case 0:
				rc = new AngleConstraintPanel(this, id, caption, (ItemState) bindings);
				break;
			case 2:
				rc = new PickMainPanel(this, id, caption, (ItemState) bindings);
				break;
			}
			break;
			case 582:
				rc = new PathRotatePanel(this, id, caption, (ItemState) bindings);
				break;
			case 581:
				rc = new TargetPanel(this, id, caption, (ItemState) bindings);
				break;
		}
		// Covers unknown ids, and id 583 with a caption other than 0 or 2, which leave rc null.
		return rc == null ? super.createObject(id, caption, bindings) : rc;
	}

}
