// Stand-in for the IDE platform's run configuration: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import javax.swing.Icon;

public interface RunConfiguration extends Cloneable {
  String getName();
  void setName(String name);
  Icon getIcon();
  ConfigurationFactory getFactory();
  Project getProject();
  /**
   * This throws on a null factory; the platform returns an unknown type instead.
   */
  default ConfigurationType getType() { return getFactory().getType(); }
  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();
  RunConfiguration clone();
  RunProfileState getState(Executor executor, ExecutionEnvironment environment);
}
