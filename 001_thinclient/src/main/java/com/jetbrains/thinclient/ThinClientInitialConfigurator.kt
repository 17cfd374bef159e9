/*
 * Applies client settings once the application is initialized.
 */
package com.jetbrains.thinclient

import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.util.registry.Registry

class ThinClientInitialConfigurator : ApplicationInitializedListener
{
  companion object {
    private const val INITIAL_CFG_PROPERTY = "thinClient.1";
  }

  override fun componentsInitialized() {
    val propertiesComponent = PropertiesComponent.getInstance()

    // The stored flag makes the welcome screen change run only on the first start, so a later
    // change by the user is kept; backend action handlers are switched off on every start.
    if (!propertiesComponent.getBoolean(INITIAL_CFG_PROPERTY))
    {
      Registry.get("use.tabbed.welcome.screen").setValue(false)
      propertiesComponent.setValue(INITIAL_CFG_PROPERTY, true)
    }

    Registry.get("rdclient.backend.actionHandlers").setValue(false);
  }
}
