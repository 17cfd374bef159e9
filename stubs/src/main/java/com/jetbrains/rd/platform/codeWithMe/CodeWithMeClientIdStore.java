// Stand-in for the rd platform's client id store: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe;

/** Java: callers use both `context.setValue(v)` and `getContext().value = v`. */
public final class CodeWithMeClientIdStore {
  public static final Context context = new Context();
  public static Context getContext() { return context; }

  public static final class Context {
    private volatile String value;
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
  }
}
