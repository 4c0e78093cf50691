/*
 * Camera controller whose constructor forwards scene, type and style, always passing true as the
 * fourth argument.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.d.ab.control.CameraController;
import com.nornetor.d.al.animation.ListScene;

public class EntityPanel extends CameraController
{

	public EntityPanel(ListScene scene, int type, int style)
	{
		super(scene, type, style, true);
	}
}
