/*
 * Opens a timed scene whose page plays the outro tune when the config's Integer value counts as
 * passed, otherwise the intro tune. Split nodes are activated as they are created, and the default
 * child dispatcher gets offset (3, 1).
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.al.a.scene.TimedScene;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.scene.SceneNode;

public class IntroOutroScreen extends TimedScene {
  public IntroOutroScreen(LevelScene parent, int x, int y, ViewConfig config) {
    super(parent, x, y, config, 0);

    // config.value must be an Integer; any other type fails this cast.
    if (ProgressState.isPassed(((Integer) config.value).intValue())) {
      showPage("Tune_Outro.mp3", false);
    } else {
      showPage("Tune_Intro.mp3", false);
    }
  }

  @Override
  protected StateNode createSplitNode(int config, ElementCounter counter) {
    StateNode item = super.createSplitNode(config, counter);

    // A null node from the superclass is passed through unchanged.
    if (item != null) {
      item.activate();
    }

    return item;
  }

  @Override
  protected SceneNode getDefaultChild() {
    // The default child must be a Dispatcher or null; null is returned without an offset.
    Dispatcher dispatcher = (Dispatcher) super.getDefaultChild();

    if (dispatcher != null) {
      dispatcher.setOffset(3, 1);
    }

    return dispatcher;
  }
}
