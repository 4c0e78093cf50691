/*
 * Builds a score column whose six text layouts come in bold and regular pairs for group, value and
 * total rows, sized as fractions of 1536 units. Passed layouts are refreshed once at construction.
 * The boolean constructors create only the pairs whose flag is set and leave the rest null.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.d.al.animation.ListScene;
import com.nornetor.engine.game.ui.ScoreColumn;
import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.TextLayout;

public class ButtonPanel extends ScoreColumn {
  public ButtonPanel(ListScene parent, int x, int y, int minY, TextLayout groupHeader, TextLayout labelTemplate, TextLayout valueTemplate, TextLayout scoreTemplate,
      TextLayout bonusTemplate, TextLayout totalTemplate) {
    super(parent, x, y, minY, groupHeader, labelTemplate, valueTemplate, scoreTemplate, bonusTemplate, totalTemplate);

    // Null layouts are allowed; each non-null one is refreshed so it is ready before use.
    if (groupHeader != null) {
      groupHeader.ensureUpdated();
    }

    if (labelTemplate != null) {
      labelTemplate.ensureUpdated();
    }

    if (valueTemplate != null) {
      valueTemplate.ensureUpdated();
    }

    if (scoreTemplate != null) {
      scoreTemplate.ensureUpdated();
    }

    if (bonusTemplate != null) {
      bonusTemplate.ensureUpdated();
    }

    if (totalTemplate != null) {
      totalTemplate.ensureUpdated();
    }
  }

  public ButtonPanel(LevelScene parent, int x, int y, int minY, boolean showGroup, boolean showValue, boolean showTotal, FontManager fontManager) {
    // Pairs by row: group uses titleSize, value uses captionSize and total uses layoutHeight, each
    // bold then regular. For example, with showGroup true the total pair gets 61.44 and about
    // 46.08.
    this(parent, x, y, minY, showGroup ? createLabel(parent, true, titleSize(true)) : null, showGroup ? createLabel(parent, false, titleSize(false)) : null, showValue
        ? createLabel(parent, true, captionSize(true)) : null,
        showValue ? createLabel(parent, false, captionSize(false)) : null, showTotal ? createLabel(parent, true, layoutHeight(true, showGroup)) : null, showTotal
            ? createLabel(parent, false, layoutHeight(false, showGroup)) : null);
  }

  /**
   * With a title row, the heights equal captionSize (0.04 × 1536 = 61.44 and 0.03 × 1536 ≈ 46.08).
   * Without one, titleSize gives 122.88 or 76.8.
   */
  protected static final float layoutHeight(boolean bold, boolean usedTitle) {
    if (usedTitle) {
      if (bold) {
        return 61.44f;
      } else {
        return 46.079998f;
      }
    } else {
      return titleSize(bold);
    }
  }

  /**
   * Bold labels use the "P2DLTitle" glyph set and regular ones "P2DLTextDefault"; both come from
   * the parent's font manager.
   */
  protected static TextLayout createLabel(ListScene parent, boolean bold, float height) {
    FontManager fm = parent.getFontManager();
    String spec = bold ? "P2DLTitle" : "P2DLTextDefault";

    return parent.createRef(fm.loadGlyphDefault(spec), -3, height);
  }

  public ButtonPanel(LevelScene parent, int x, int y, int minY, boolean showCategory, boolean showValue, boolean showTotal) {
    this(parent, x, y, minY, showCategory, showValue, showTotal, parent.getFontManager());
  }

  /**
   * Bold gives 0.08 × 1536 = 122.88; regular gives 0.05 × 1536 = 76.8.
   */
  protected final static float titleSize(boolean big) {
    return (big ? 0.08f : 0.05f) * 1536f;
  }

  /**
   * Bold gives 61.44 and regular about 46.08.
   */
  protected final static float captionSize(boolean big) {
    return (big ? 0.04f : 0.03f) * 1536f;
  }
}
