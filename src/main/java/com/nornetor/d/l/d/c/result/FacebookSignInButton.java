/*
 * Sets up a scene region and attachments around a "FACEBOOK" game service when one exists and has
 * a sign-in subtype. It attaches a sign-in button while the service is not open, or an invite
 * entity once it is open and inviting is on. The scene listens to the service's manager,
 * re-registering on layout and unregistering on deactivation. Events 0 to 3 advance to the next
 * scene.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.al.a.scene.LevelSetSelectScene;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.grid.PairSet;
import com.nornetor.gameservices.ServiceBase;
import com.nornetor.gameservices.ServiceEvent;
import com.nornetor.gameservices.ServiceEventListener;

public class FacebookSignInButton extends LevelSetSelectScene implements ServiceEventListener {
  /**
   * Default region used when no usable service is found.
   */
  private static final PairSet signInLayout = new PairSet(new int[] { 508, 58, 508, 83, 601, 0 });
  private ServiceBase facebookButton;


  public FacebookSignInButton(SocialScene parent, int x, int y, ViewConfig config) {
    super(parent, x, y, config);

    setRegion(0, new PairSet(signInLayout));
    // if we are capable of logging in to facebook, show login button
    ServiceBase f = getGame().getServices().findItemByName("FACEBOOK");
    if (f != null) {
      // A subtype of -1 leaves the default region and skips listening, so facebookButton stays
      // null.
      int bit = f.getProperties().getInt("BUTTON_SUBTYPE_SIGNIN");

      if (bit != -1) {
        PairSet region = new PairSet(2);

        region.add(508, bit);

        // The second pair is added only when inviting is enabled. The region therefore has one or
        // two entries.
        if (f.isInvitingEnabled()) {
          region.add(508, 66);
        }

        setRegion(0, region);
        f.getManager().addListener(this);
        facebookButton = f;
      }
    }
  }

  @Override
  protected String getHeaderText() {
    return null;
  }

  @Override
  protected void onRelease() {
    super.onRelease();
  }

  @Override
  protected void addAttachment(Dispatcher builder) {
    super.addAttachment(builder);

    // Element 58 is attached only when createElement returns non-null, with flag 8388608 added
    // first.
    StateNode backing = getApp().createElement(58, getApp().getNode(8), this);

    if (backing != null) {
      backing.addFlags(8388608);
      builder.attachAuto(backing);
    }

    ServiceBase f = facebookButton;

    // Choosing the button or the invite entity depends on the service's open state when
    // attachments are built.
    if (f != null) {
      if (!f.isOpen()) {
        StateNode button = facebookButton.getSignInButton(this);

        if (button != null) {
          builder.attachAuto(button);
        }
      } else if (facebookButton.isInvitingEnabled()) {
        builder.attachAuto(addBlankEntity(66));
      }
    }
  }

  @Override
  public void onPostLayout() {
    // Registration repeats on every layout.
    super.onPostLayout();

    ServiceBase f = facebookButton;

    if (f != null) {
      f.getManager().addListener(this);
    }
  }

  @Override
  public void onDeactivate() {
    super.onDeactivate();

    ServiceBase f = facebookButton;

    // Removing the listener here stops service events from reaching an inactive scene.
    if (f != null) {
      f.getManager().removeListener(this);
    }
  }

  @Override
  protected void setParentScene(Campaign parent) {
    // The game manager must be a BaseGameScreen.
    super.setParentScene(parent);
    ((BaseGameScreen) getGameManager()).refreshLayout();
  }

  @Override
  public void onServiceEvent(ServiceEvent event) {
    int type = event.index;

    // Event indexes 0 to 3 open the next scene; all other indexes are ignored.
    if (type == 0 || type == 1 || type == 2 || type == 3) {
      getSceneManager().openNext();
    }
  }
}
