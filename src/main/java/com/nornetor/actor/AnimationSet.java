/*
 * Keeps an ordered list of AnimatedSprite frames together with a name and a size, and applies a
 * transform or a resize to every frame in order.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.engine.naming.NameSearch;

public class AnimationSet {

  private ObjectArray frames;
  private String name;
  private int width;
  private int height;

  public AnimationSet(int maxFrames) {
    frames = new ObjectArray(maxFrames, maxFrames);
  }
  
  public void addFrame(AnimatedSprite sprite) {
    frames.add(sprite);
  }
  
  /**
   * Removes the sprite from the frames and returns the result of that removal, so calling it
   * changes the set.
   */
  public boolean containsFrame(AnimatedSprite sprite) {
    return frames.remove(sprite);
  }
  
  /**
   * Searches the frames by name, starting at index 0.
   */
  final public AnimatedSprite findFrame(String id) {
    return (AnimatedSprite) NameSearch.findNameIn(frames, id, 0);
  }
  
  final public AnimatedSprite getFrame(int i) {
    return (AnimatedSprite) frames.elementAt(i);
  }

  final public int getFrameCount() {
    return frames.getSize();
  }
  
  public void applyFrames(Transform operation) {
    int size = frames.getSize();
    for (int i = 0; i < size; i++) {
      ((AnimatedSprite)frames.elementAt(i)).applyTransform(operation);
    }
  }
  
  /**
   * The size is always stored; frames are resized only when updateChildren is true.
   */
  public void setSize(int w, int h, boolean updateChildren) {
    this.width = w;
    this.height = h;
    if (updateChildren) {
      int size = frames.getSize();
      for (int i = 0; i < size; i++) {
        ((AnimatedSprite)frames.elementAt(i)).resize(w, h);
      }
    }
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  final public String getName() {
    return name;
  }

}
