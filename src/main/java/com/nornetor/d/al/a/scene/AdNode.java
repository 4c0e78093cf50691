/*
 * Selector button that, on action 2, asks the current view for a callback and then passes the
 * service task it receives to a provider. Only one task is taken at a time: accepts stores it and
 * refuses others until onKindSet clears the field.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.gameservices.Provider;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.gameservices.ServiceManager;
import com.nornetor.gameservices.ServiceTask;
import com.nornetor.gameservices.TaskFilter;
import com.nornetor.d.al.animation.Binding;

public class AdNode extends SelectorView implements TaskFilter {

	private ServiceTask task;

	public AdNode(SocialScene scene, int width, int height, Binding n) {
		super(scene, width, height, n);
	}

	@Override
	protected void onStateChanged(int button, int action) {
		super.onStateChanged(button, action);
		if (action == 2) {
			getCurrentView().requestCallback(this);
		}
	}

	@Override
	protected void onKindSet(int elapsed) {
		super.onKindSet(elapsed);
		if (task != null) {
			task = null;
		}
	}

	@Override
	public boolean accepts(ServiceTask task) {
		if (this.task == null) {
			this.task = task;
			ServiceManager m = getCurrentView().getGame().getServices();
			Provider p;
			// The item named "FACEBOOK" is used when it is an open Provider; otherwise provider 0
			// is used, but only if it is open.
			ServiceBase plat = m.findItemByName("FACEBOOK");
			if (plat instanceof Provider && plat.isOpen()) {
				p = (Provider) plat;
				p.applyTask(task);
			}
			else {
				p = m.getProviderAt(0);
				if (p.isOpen()) {
					p.applyTask(task);
				}
			}
			// True is returned once the task is stored, even when no provider was open to apply
			// it.
			return true;
		}
		return false;
	}

}
