/*
 * Loads a URL through a UrlCheck when the load level moves away from a target level, and never
 * blocks a level change.
 */
package com.nornetor.d.url;

import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;

public class UrlLoadListener implements LoadListener {
  private UrlCheck checker;
  private String url;
  private int targetLevel;

  public UrlLoadListener(UrlCheck checker, String url, int targetLevel) {
    this.checker = checker;
    this.url = UrlUtil.withHttpScheme(url);
    this.targetLevel = targetLevel;
  }

  @Override
  public void onChanged(LoadContext context, int level, int prevLevel) {
    // The check is on the previous level, so with a target of 2 a change from 2 to 3 loads, while
    // a change from 1 to 2 does not.
    if (prevLevel == this.targetLevel) {
      this.checker.load(this.url);
    }
  }

  @Override
  public boolean canChange(LoadContext context, int level, int prevLevel) { return true; }

}
