package com.nornetor.scene.mesh;

import com.nornetor.d.q.stack.Transform;

/**
 * Stereo camera that keeps a left and a right eye camera as its two children and updates them from
 * its own settings when an eye is requested. markDirty and setFocusDistance raise flag 128 of word
 * 7, which marks the eye frustums stale, and setEyeSeparation raises 384, adding flag 256 for
 * stale eye offsets. getEye clears these flags by rebuilding the eye frustums, either from the
 * renderer's head and tail FovAngles or from this camera's angle, then moves each eye's transform
 * sideways by half the separation.
 */
public class StereoCamera extends CameraNode {
	private static final FovAngles tmpFov = new FovAngles();
	
	private float eyeSeparation;
	private float focusDistance;

	protected StereoCamera(RenderFactory allocator) {
		super(allocator, 1);
		
		initChildrenWithFlag(2, false);
		// Both eyes are made with kind 402, the kind CameraNode passes to its parent constructor.
		CameraNode leftEye = (CameraNode) allocator.newObjectNoData(402, 0);
		CameraNode rightEye = (CameraNode) allocator.newObjectNoData(402, 0);
		// Stereo 3D type 4 sets flag 8 of word 7 on both eyes, so their getHalfHeight returns half
		// the aspect.
		if (allocator.getRenderer().getConfig().getInt("stereo3DType") == 4) {
			leftEye.addFlagsAt(7, 8);
			rightEye.addFlagsAt(7, 8);
		}
		setChild(0, leftEye);
		setChild(1, rightEye);
	}

	public CameraNode getEye(int index) {
		if (hasFlagWord(7, 128)) {
			updateEyes();
		}
		if (hasFlagWord(7, 256)) {
			applyEyeSeparation();
		}
		return (CameraNode) getChild(index);
	}
	public void setEyeSeparation(float eyeSeparation) {
		this.eyeSeparation = eyeSeparation;
		addFlagsAt(7, 384);
	}
	public void setFocusDistance(float focalDistance) {
		this.focusDistance = focalDistance;
		addFlagsAt(7, 128);
	}
	@Override
	protected void markDirty(int types) {
		super.markDirty(types | 0x80);
	}
	protected void updateEyes() {
		final Smoother smoother = ((RenderFactory) getModel()).getRenderer().getBufferTracker();
		final FovAngles left = smoother.getHead();
		final FovAngles right = smoother.getTail();
		final CameraNode leftEye = (CameraNode) getChild(0);
		final CameraNode rightEye = (CameraNode) getChild(1);
		final float fovY = getAngle();
		final float sep = eyeSeparation / 2f;
		final float fsd = focusDistance;
		final float aspect = getAspectRatio();
		final float far = getDepth();
		final float near = getLabels();
		// A nonzero head span selects the explicit angles, with minus zero and zero as the last
		// argument; otherwise half the separation is used, so a separation of 0.06 gives -0.03 and
		// 0.03.
		if (left.getHorizontalSpan() != 0) {
			tmpFov.copyFrom(left);
			leftEye.setFovFrustum(tmpFov, aspect, far, near, fsd, -0f);
			tmpFov.copyFrom(right);
			rightEye.setFovFrustum(tmpFov, aspect, far, near, fsd, 0f);
		} else {
			leftEye.setFrustumWithDepth(fovY, aspect, far, near, fsd, -sep);
			rightEye.setFrustumWithDepth(fovY, aspect, far, near, fsd, sep);
		}
		removeFlagsAt(7, 128);
	}
	private void applyEyeSeparation() {
		float dx = eyeSeparation / 2f;
		offsetEye(0, -dx);
		offsetEye(1, dx);
		removeFlagsAt(7, 256);
	}
	private void offsetEye(int eye, float dx) {
		final CameraNode temp = (CameraNode) getChild(eye);
		final Transform wt = temp.getValidTransform();
		// The eye transform is pushed, then slot 1 is translated along x by dx.
		wt.push();
		wt.translateVector(1, dx, 0, 0);
	}
	@Override
	public void reset() {
		// Resetting the stereo camera also resets both eye children.
		super.reset();
		final CameraNode leftEye = (CameraNode) getChild(0);
		final CameraNode rightEye = (CameraNode) getChild(1);
		leftEye.reset();
		rightEye.reset();
	}
}
