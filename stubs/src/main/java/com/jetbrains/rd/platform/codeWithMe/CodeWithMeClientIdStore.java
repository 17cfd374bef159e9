// Stand-in for the rd platform's client id store: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe;

public final class CodeWithMeClientIdStore {
  public static final Context context = new Context();

  public static final class Context {
    private volatile String value;
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
  }
}
