/*
 * A stereo-capable scene node whose projection follows the battle scene's camera. setBounds fixes
 * a base range from the aspect ratio and marks the viewport stale. render rebuilds the viewport
 * only when it is stale or the camera object has changed, then passes the children of the scene's
 * child 1 to the overlay before drawing.
 */
package com.nornetor.d.l.d.actor;

import com.nornetor.d.gfx.Gfx;
import com.nornetor.scene.mesh.CameraNode;
import com.nornetor.scene.mesh.Projection;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.StereoNode;
import com.nornetor.math.MathUtil;
import com.nornetor.d.scene.SceneNode;

public class AimedSprite extends StereoNode {
	private boolean dirty = true;

	public AimedSprite(RenderFactory renderFactory) {
		super(renderFactory);
		boolean isStereo = renderFactory.getRenderer().isStereoEnabled();
		if (isStereo) {
			setMode(1, 2);
		}
		if (!isStereo) {
			setMode(1, 1);
			addFlags(256);
		}
	}

	@Override
	public void setBounds(int x1, int y1, int x2, int y2) {
		super.setBounds(x1, y1, x2, y2);
		applyAngle(MathUtil.halfTanDivide(1.5707964f,
				getStereoRect().getAspectRatio()));
		dirty = true;
	}

	@Override
	public void render(Gfx gfx, SceneNode scene, int phase, int slot) {
		//-- Update context for battle scene --//
		BattleScene battleScene = (BattleScene)scene;
		CameraNode camera = battleScene.getCamera();
		// The camera is compared by reference, so a new camera instance forces a rebuild even if
		// its settings match the old one.
		if (dirty || (camera != getNode())) {
			float ratio = getStereoRect().getAspectRatio();
			float semiFov = MathUtil.halfTanDivide(
					battleScene.getBodyConfig().getFov(), ratio);
			float scale = battleScene.getUnitSize();
			// Clip planes scale with the unit size. For example, a unit size of 2 gives a near
			// plane of 0.2 and a far plane of 2000.
			float zNear = 0.1f * scale;
			float zFar = 1000 * scale;
			applyViewport(camera, ratio, semiFov, zNear, zFar);
			setNode(camera);
			dirty = false;
		}
		SceneNode root = battleScene.getChild(1);
		if (root != null) {
			setOverlay(root.getChildList());
		}
		super.render(gfx, scene, phase, slot);
	}

	private void applyAngle(float semiFov) {
		Projection projection = getCameraParams();
		projection.setRange(0, 0.65f, semiFov);
		projection.setZoom(20.0f);
	}
}
