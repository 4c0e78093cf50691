package com.nornetor.d.al.a.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.animation.BaseFrameNode;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.scene.SceneNode;

/**
 * The list element of kind 506 that SocialScene builds: a BaseFrameNode laid out along one
 * direction (its level: 0 along x, else along y), with the gap (its scale) between its entries.
 */
public class ListWidget extends BaseFrameNode {

	public ListWidget(ListScene scene, int textureType, int size, int level, float scale) {
		super(scene, textureType, size, level, scale);
		// Word-2 flag 128: setBounds lays the entries out (onAction) and takes their union as the
		// list's box.
		addFlagsAt(2, 128);
	}

	/**
	 * The entries follow each other from 0 along the direction, the gap apart, each centred across
	 * it on the widest entry.
	 */
	@Override
	protected void onAction(BoundingBox bounds) {
		ObjectArray list = children;
		int count = list == null ? 0 : list.getNonNullCount();
		SceneNode[] array = count == 0 ? null : (SceneNode[]) list.getArray();
		int axis = getLevel() == 0 ? 0 : 1;
		float across = 0;
		for (int i = 0, j = 0; i < count; j++) {
			if (array[j] == null) continue;
			BoundingBox b = array[j].getBounds();
			if (b != null) across = Math.max(across, b.getMax(1 - axis) - b.getMin(1 - axis));
			i++;
		}
		float along = 0;
		float[] position = new float[2];
		for (int i = 0, j = 0; i < count; j++) {
			if (array[j] == null) continue;
			BoundingBox b = array[j].getBounds();
			if (b != null) {
				position[axis] = along - b.getMin(axis);
				position[1 - axis] = (across - (b.getMax(1 - axis) - b.getMin(1 - axis))) / 2 - b.getMin(1 - axis);
				array[j].getValidTransform().setPosition(position[0], position[1], 0f);
				along += b.getMax(axis) - b.getMin(axis) + getScale();
			}
			i++;
		}
	}
}
