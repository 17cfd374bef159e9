// Stand-in for the IDE platform's Update: only the members this project calls.
package com.intellij.util.ui.update;

public abstract class Update implements Runnable {
  final Object identity;

  public Update(Object identity) { this.identity = identity; }

  public boolean isDisposed() { return false; }
}
