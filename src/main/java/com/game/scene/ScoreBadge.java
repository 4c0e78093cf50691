/*
 * A button panel built with the three star flags and the fixed value 100, drawn at 0.8 scale.
 */
package com.game.scene;

import com.nornetor.d.l.d.c.result.ButtonPanel;
import com.nornetor.d.l.d.c.result.LevelScene;

public class ScoreBadge extends ButtonPanel {
public ScoreBadge(LevelScene inParent, int inCoordIndex, int inDataIndex, boolean star1, boolean star2, boolean star3) {
   super(inParent, inCoordIndex, inDataIndex, 100, star1, star2, star3);
   setScale(0.8f);
   }
}
