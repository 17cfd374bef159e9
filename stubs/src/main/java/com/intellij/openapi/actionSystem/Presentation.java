// Stand-in for the IDE platform's Presentation: only the members this project calls (Java: read as properties, called as setters).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;
import java.util.HashMap;
import javax.swing.Icon;

public final class Presentation implements Cloneable {
  private String text;
  private Icon disabledIcon;
  private boolean enabled = true;
  private boolean visible = true;
  private HashMap<Key<?>, Object> clientProperties = new HashMap<>();

  public Presentation() {}
  public Presentation(String text) { this.text = text; }

  public String getText() { return text; }
  /**
   * IntelliJ's setText treats an & or _ in the text as a mnemonic marker and getText returns the
   * text without it, but this stub stores and returns the text exactly as given.
   */
  public void setText(String text) { this.text = text; }
  public Icon getDisabledIcon() { return disabledIcon; }
  public void setDisabledIcon(Icon icon) { disabledIcon = icon; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public boolean isEnabledAndVisible() { return enabled && visible; }
  public void setEnabledAndVisible(boolean value) { enabled = value; visible = value; }

  @SuppressWarnings("unchecked")
  public <T> T getClientProperty(Key<T> key) { return (T)clientProperties.get(key); }
  public <T> void putClientProperty(Key<T> key, T value) { clientProperties.put(key, value); }

  @Override
  @SuppressWarnings("unchecked")
  public Presentation clone() {
    try {
      Presentation p = (Presentation)super.clone();
      p.clientProperties = (HashMap<Key<?>, Object>)clientProperties.clone();
      return p;
    }
    catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
  }
}
