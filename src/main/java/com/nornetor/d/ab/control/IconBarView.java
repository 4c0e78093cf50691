/*
 * Builds a row of icon buttons that each nudge the scene camera in one axis direction. onEnter
 * adds one node per id in iconIds and sets the node's kind to that id. canHandle maps a handled
 * node's kind back to its index and moves the camera along the matching iconTints entry.
 */
package com.nornetor.d.ab.control;

import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.q.scene2.FloatSource;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.CameraView;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.arrays.ArrayUtils;

public class IconBarView extends ItemBaseView {
  private static final int iconIds[] = { 1986618994, 1986617953, 1986620517,
      1986622057, 1986622575, 1986617967 };
  // Direction for each entry of iconIds, in the same order.
  private static final Vector3 iconTints[] = { Vector3.NEG_UNIT_Z, Vector3.UNIT_Z, Vector3.UNIT_X,
      Vector3.NEG_UNIT_X, Vector3.NEG_UNIT_Y, Vector3.UNIT_Y };
  /**
   * Step length for one press, scaled by the scene's unit size when the scene has one.
   */
  private float tintScale = 5.0f;

  public IconBarView(SocialScene scene, int labelColor, int highlightColor,
      ItemState style) {
    super(scene, labelColor, highlightColor, style);
  }

  @Override
  public void onEnter() {
    super.onEnter();
    ListScene scene = getApp();
    final TextLayout labels = getCurrentMesh().getTexture();
    for (int i = 0; i < iconIds.length; i++) {
      final int iconId = iconIds[i];
      StateNode iconNode = addEntityWith(1, scene.newRefAt(iconId), labels);
      // The kind is how canHandle finds this icon's index again.
      iconNode.setKind(iconId);
      add(iconNode);
    }
  }

  @Override
  protected boolean canHandle(SceneNode node) {
    boolean handled = super.canHandle(node);
    if (!handled) {
      final int iconId = node.getKind();
      final int iconIndex = ArrayUtils.indexOf(iconIds, iconId);
      // Nodes whose kind is not an icon id are left alone. A scene without a transform state gets
      // no move and no transition end.
      if (iconIndex != -1) {
        EntityScene entity = getEditor().getSceneModel();
        CameraView camera = entity.getTransformState();
        if (camera != null) {
          float scale = tintScale;
          // Example: tintScale 5 with a getUnitSize() of 2 moves by 10.
          if (entity instanceof FloatSource) {
            scale *= ((FloatSource) entity).getUnitSize();
          }
          camera.moveBy(iconTints[iconIndex], scale);
          finishTransition();
        }
      }
    }
    return handled;
  }
}
