package com.nornetor.gl.render;

import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.nodes.LightingState;

/**
 * Pushes depth test, color mask, blending and polygon offset to GL.
 */
public class DepthBlendState extends LightingState {

	public DepthBlendState(RenderFactory rf) {
		super(rf);
	}
	
	public void apply(StateRenderer r) {
		
		GlCommands gl = r.gl;

		// 2929: depth test (twoSided); the depth write flag is colorTracking
		if (twoSided) {
			gl.enable(2929);
			gl.setDepthMask(colorTracking);
		}
		else
			gl.disable(2929);
		
		// RGB writes need both the renderer's channel mask and the colour write flag (localViewer).
		// Alpha depends on the alpha write flag (specularEnabled) alone.
		gl.colorMask(
				r.colorWriteRed && localViewer, 
				r.colorWriteGreen && localViewer, 
				r.colorWriteBlue && localViewer, 
				specularEnabled);
		
		// 3042: blending
		if (srcBlend == 1 && dstBlend == 0)
			gl.disable(3042);
		else {
			gl.enable(3042);
			gl.blendFunc(
					GlConstants.FORMAT_TABLE[srcBlend], 
					GlConstants.FORMAT_TABLE[dstBlend]);
		}
		// 32823: polygon offset fill
		if (rangeNear == 0f && rangeFar == 0f)
			gl.disable(32823);
		else {
			gl.enable(32823);
			gl.polygonOffset(rangeNear, rangeFar);
		}
	}

	public static void reset(GlCommands gl) {
		
		// Leaves the depth mask on, depth test and blending off, all colors writable and no
		// polygon offset.
		gl.enable(2929);
		gl.setDepthMask(true);
		gl.disable(2929);
		gl.colorMask(true, true, true, true);
		gl.disable(3042);
		gl.polygonOffset(0f, 0f);
	}

}
