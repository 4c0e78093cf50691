/*
 * Abstract result row built from one level's state. It holds a state sprite, a caption, a star
 * stack, a sprite for unfinished levels, and a flipped decor sprite. Vertical positions are
 * fractions of the scaled height of twin1. State 3 stays pending until the elapsed time reaches
 * the stage's "activatingDuration", and entering it starts editing child 5's transform.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.game.Level;
import com.nornetor.text.font.Glyph;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.a.scene.ResultNode;

public abstract class SceneRowBase extends ResultNode {
   private ImageFragment shapeNode;

   public SceneRowBase(final LevelScene scene, final int flags, final int properties) {
      super(scene, flags, properties);
      setFlag(10, false);
      addFlagsAt(2, 128);
   }
  
  public void buildRow(final String text, final Bitmap2 s, final ImageFragment twin1, final ImageFragment twin2, final ImageFragment roll, final ImageFragment decor, final ImageFragment shape, final float infoY, final float rollY, final float decorY) {
    final ListScene context = (ListScene)getStage();
    final Level model = getLevel();
    final float factor = context.getScale(1);
    // prepare is called before getHeight so the height is read from the prepared fragment.
    twin1.prepare();
    final float height = twin1.getHeight() * factor;
    final boolean completed = model.isCompleted();
    // A row counts as last when it lacks flag 524288. Only last or completed rows get a caption,
    // and only last rows get the decor.
    final boolean last = !hasFlag(524288);
    
    shapeNode = shape;
    SpriteLayer sn;
    sn = context.createSprite(s, twin1, stateToIndex(model), 1, factor);
    setChild(1, sn);
    
    if (last || completed) {
      final TextNode caption = context.createTextNode();
      final TextLayout labels = context.getNode(17);
      caption.setFormat(new LiteralElement(text), labels, 36);
      // infoY is a fraction of the height: with infoY 0.5 and a height of 80, the caption sits at
      // y 40.
      caption.getValidTransform().setPosition(0, infoY * height, 0);
      setChild(2, caption);
    }
    
    if (model.getStars() > 0) {
      final SceneNode stars = buildStack(s, roll, factor, model.getStars());
      stars.getValidTransform().setPosition(0, rollY * height, 0);
      setChild(3, stars);
    }
    
    if (completed == false) {
      sn = context.createSprite(s, twin2, 0, 1, factor);
      sn.getValidTransform().setPosition(0, decorY * height, 0);
      setChild(4, sn);
    }
    
    if (last &&  decor != null) {
      sn = context.createSprite(s, decor, factor);
      // Rotating by π about the x axis turns the decor sprite upside down.
      sn.getValidTransform().setQuaternion((float)Math.PI, 1, 0, 0);
      setChild(5, sn);
    }
  }
  
  protected final Bitmap2 getTitle() {
    return ((SpriteLayer)getChild(1)).getTitle();
  }
  
  protected final ImageFragment getShapeNode() {
    return shapeNode;
  }

  protected int stateToIndex(final Level model) {
    // Flags 1 and 2 map to fragment 2, flag 3 maps to fragment 1, and any other value maps to
    // fragment 0.
    final int state =  model.getFlags();
    switch (state) {
    case 1:
    case 2:
      return 2;
    case 3:
      return 1;
    default:
      return 0;
    }
  }
  
  @Override
  protected void onStateChanged (final int previous, final int next) {
    super.onStateChanged(previous, next);
    // Unless flag 512 is set, entering state 3 begins an edit on the decor sprite's transform in
    // slot 5.
    if (hasFlag(512) == false)
      if (next == 3) {
        final SceneNode clear = getChild(5);
        clear.getValidTransform().beginEdit();
      }
  }
  
  @Override
  public boolean isPendingState() {
    // In state 3 without flag 512, the result compares time only. For example, a duration of 500
    // with 300 elapsed returns false. Other states defer to the superclass.
    if (hasFlag(512) == false)
      if (state == 3) {
        final ListScene app = (ListScene)getStage();
        final int pendingDuration = app.getBuffer().getInt("activatingDuration");
        final int elapsed = getElapsed();
        return elapsed >= pendingDuration;
      }
    return super.isPendingState();
  }

  public static void addLegend(final LevelScene app, final Glyph strokes, final Glyph selectedStrokes) {
  }
}
