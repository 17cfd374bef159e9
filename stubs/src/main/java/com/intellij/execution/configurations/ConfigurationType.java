// Stand-in for the IDE platform's configuration type: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;
import javax.swing.Icon;

public interface ConfigurationType {
  ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = new ExtensionPointName<>("com.intellij.configurationType");

  String getDisplayName();
  String getConfigurationTypeDescription();
  Icon getIcon();
  String getId();
  ConfigurationFactory[] getConfigurationFactories();
  default String getTag() { return getId(); }
  default String getHelpTopic() { return null; }
  default boolean isManaged() { return true; }
}
