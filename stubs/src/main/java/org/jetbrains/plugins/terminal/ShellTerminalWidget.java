// Stand-in for the terminal plug-in's shell widget: only the members this project calls.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.terminal.JBTerminalWidget;

public class ShellTerminalWidget extends JBTerminalWidget {
  public ShellTerminalWidget(Project project, JBTerminalSystemSettingsProvider settingsProvider, Disposable parent) {
    super(project, settingsProvider, parent);
  }
}
