/*
 * Selector button tied to a service. Its Y value is compared with the service's property ints: a
 * match with BUTTON_SUBTYPE_SIGNIN makes it a sign-in toggle, a match with BUTTON_SUBTYPE_HOME
 * makes it open the home page. The pressed state shows as size 1 or 0 and is resynced with isOpen
 * when the button gets a root and on service events 0 to 2.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.gameservices.ServiceEvent;
import com.nornetor.gameservices.ServiceEventListener;
import com.nornetor.d.al.animation.Binding;

public class ToggleButtonNode extends SelectorView implements ServiceEventListener {

	/**
	 * setPlatform accepts null, but onRelease, syncState and isSignedIn read it directly, so they
	 * need it set.
	 */
	private ServiceBase platform;
	private boolean pressed;

	public ToggleButtonNode(SocialScene scene, int width, int height, Binding attr, ServiceBase svc) {
		super(scene, width, height, attr);
		setPlatform(svc);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		platform.getManager().removeListener(this);
	}

	public void setPlatform(ServiceBase svc) {
		platform = svc;
		if (platform != null) {
			platform.getManager().addListener(this);
		}
	}

	@Override
	public void setRoot(SceneNode parent) {
		super.setRoot(parent);
		syncState();
	}

	@Override
	protected void onStateChanged(int button, int action) {
		if (action == 2) {
			ServiceBase plat = platform;
			if (plat != null) {
				PropertySet props = plat.getProperties();
				// A sign-in press on an open service calls markDone and unpresses; on an idle one
				// it calls beginLoading and presses; otherwise nothing happens.
				if (isSignedIn()) {
					if (plat.isOpen()) {
						plat.markDone();
						setPressed(false);
					}
					else if (plat.isIdle()) {
						plat.beginLoading();
						setPressed(true);
					}
				}
				else if (getY() == props.getInt("BUTTON_SUBTYPE_HOME")) {
					plat.openHome();
				}
			}
		}
	}

	protected void setPressed(boolean down) {
		pressed = down;
		setSize(pressed ? 1 : 0);
	}

	public void syncState() {
		if (isSignedIn()) {
			// The state flips only when it disagrees with isOpen.
			if (pressed != platform.isOpen()) {
				setPressed(!pressed);
			}
		}
	}

	@Override
	public void onServiceEvent(ServiceEvent config) {
		if (isSignedIn()) {
			// Events 0, 1 and 2 resync the state; other indices are ignored.
			switch (config.index) {
			case 0:
			case 1:
			case 2:
				syncState();
				break;
			default:
				break;
			}
		}
		
	}

	protected final boolean isSignedIn() {
		return getY() == platform.getProperties().getInt("BUTTON_SUBTYPE_SIGNIN");
	}

}
