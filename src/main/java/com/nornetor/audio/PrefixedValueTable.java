/*
 * Maps each text entry of an ElementCounter, with a prefix added in front, to a sound id that play
 * loads through a SoundChannel. selectVariant then returns the id stored at that index.
 */
package com.nornetor.audio;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.aj.text.ElementCounter;

public class PrefixedValueTable extends Sound {
  protected final String prefix;
  protected final ElementCounter source;
  private final int[] values;

  public PrefixedValueTable(int name, PairSet tags, String sourcePrefix, ElementCounter source) {
    super(name, tags);
    this.prefix = sourcePrefix;
    this.source = source;
    int n = this.source.size();
    // There is one slot per entry, filled with -1, so a variant reads -1 until play has loaded it.
    this.values = new int[n];
    ArrayUtils.fill(this.values, -1, 0, n);
  }

  @Override
  public final int getVariantCount() { return this.values.length; }

  public final String keyFor(int index) {
    return this.prefix + this.source.textAt(index);
  }

  @Override
  public void play(SoundChannel channel) {
    for (int n = 0; n < this.values.length; ++n) {
      String ref = keyFor(n);
      if (ref != null) {
        this.values[n] = channel.loadSound(ref);
      }
    }
  }

  @Override
  public final int selectVariant(int selection) {
    // An index outside 0..getVariantCount()-1 throws ArrayIndexOutOfBoundsException.
    return this.values[selection];
  }

}
