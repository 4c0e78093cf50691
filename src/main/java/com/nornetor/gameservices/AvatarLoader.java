/*
 * Scene group node that shows one player's avatar. From construction until release it listens on
 * the service manager of the profile's owner. When an image-ready event arrives for this exact
 * profile instance, it passes that profile's image to the subclass through applyImage.
 */
package com.nornetor.gameservices;

import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.scene.GroupNode;
import com.nornetor.d.scene.BaseScene;

abstract public class AvatarLoader extends GroupNode
        implements ServiceEventListener
{
    private final PlayerProfile profile;

    public AvatarLoader(BaseScene aScene, int anId, int aBind, PlayerProfile item) {
        super(aScene, anId, aBind);
        profile = item;
        ServiceBase service = profile.getOwner();
        // A profile with no owning service never registers here, so it never receives image
        // events.
        if (service != null) {
            service.getManager().addListener(this);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The owner is checked again because it is read at release time, not kept from
        // construction.
        if (profile.getOwner() != null) {
            profile.getOwner().getManager().removeListener(this);
        }
    }

    protected final PlayerProfile getTitle() {
        return profile;
    }

    @Override
    public void onServiceEvent(ServiceEvent event) {
        // 4: profile image is ready
        if (event.profile == profile && event.index == 4) {
            applyImage(profile.getImage());
        }
    }

    protected abstract void applyImage(Bitmap2 image);
}
