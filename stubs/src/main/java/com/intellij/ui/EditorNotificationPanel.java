// Stand-in for the IDE platform's notification strip: only the members this project calls.
package com.intellij.ui;

import java.awt.*;
import javax.swing.*;

/** Java: callers use both `text = x` and `setText(x)`. */
public class EditorNotificationPanel extends JPanel {
  private final JLabel label = new JLabel();

  public EditorNotificationPanel(Color background) {
    super(new FlowLayout(FlowLayout.LEFT));
    setBackground(background);
    add(label);
  }

  public String getText() { return label.getText(); }

  public void setText(String text) { label.setText(text); }

  public JButton createActionLabel(String text, Runnable action) {
    JButton link = new JButton(text);
    link.addActionListener(e -> action.run());
    add(link);
    return link;
  }
}
