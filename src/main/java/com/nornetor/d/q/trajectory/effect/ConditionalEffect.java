/*
 * Controller whose target must be a StepEffect. After group changes, and on each target change, it
 * passes the target to the subclass's findListener; the cast fails for any other Scene type.
 */
package com.nornetor.d.q.trajectory.effect;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.scene.SceneNode;

public abstract class ConditionalEffect extends Controller2 {

	public ConditionalEffect(final Track track) {
		super(track);
	}

	public ConditionalEffect(final Controller2 controller) {
		super(controller);
	}

	@Override
	public final void applyGroupChanges(final BoundingBox group) {
		super.applyGroupChanges(group);
		
		findListener((StepEffect) getTarget());
	}

	@Override
	protected final void onTargetChanged(Scene newTarget) {

		// A true rebuild() skips the rest. Otherwise the node's transform is applied before its
		// filter runs.
		if (rebuild() == false) {
			findListener((StepEffect) newTarget);

			if (userData instanceof SceneNode) {
				final SceneNode node = (SceneNode) userData;

				applyOperation(node.getTransform());
				node.applyFilter();
			}
		}
	}

	protected abstract void findListener(StepEffect newTarget);
	protected abstract boolean rebuild();
}
