/*
 * Checks what the thin client's application set-up leaves in place once the test application has
 * started. The first test covers which extensions stay or go, tool windows, general settings,
 * registry values, log categories, UI texts and hidden actions. The second runs the
 * application-initialized listeners again and shows two different outcomes. The welcome screen
 * registry value keeps the user's setting, while backend action handlers are switched off again.
 * The third registers an extra tab title provider and shows that a new
 * ThinClientAppExtensionsConfigurator removes it.
 */
package com.jetbrains.thinclient

import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.GeneralSettings
import com.intellij.ide.actions.searcheverywhere.ClassSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.TestApplication
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindowEP
import com.intellij.ui.IdeUICustomization
import com.intellij.usages.impl.UsageGroupingRuleProviderImpl
import com.intellij.usages.rules.UsageGroupingRuleProvider
import com.jetbrains.rdclient.diagnostics.RdLogTraceScenarios
import com.jetbrains.thinclient.editors.ThinClientEditorTabTitleProvider
import com.jetbrains.thinclient.goto_.ThinClientGotoClassContributorFactory
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class PlatformStartTest {
  companion object {
    @JvmStatic @BeforeAll fun start() { TestApplication.start() }
  }

  @Test fun `application set-up at start`() {
    // Only the thin client's tab title provider may remain among the registered ones.
    assertEquals(listOf(ThinClientEditorTabTitleProvider::class.java), EditorTabTitleProvider.EP_NAME.extensionList.map { it.javaClass })
    val contributors = SearchEverywhereContributor.EP_NAME.extensionList.map { it.javaClass.name }
    assertTrue(ThinClientGotoClassContributorFactory::class.java.name in contributors)
    // The platform's class search contributor is gone, and the thin client's factory is registered
    // instead.
    assertFalse(ClassSearchEverywhereContributor.Factory::class.java.name in contributors)
    assertTrue(UsageGroupingRuleProvider.EP_NAME.extensionList.none { it is UsageGroupingRuleProviderImpl })
    val toolWindows = ToolWindowEP.EP_NAME.extensionList.map { it.id }
    assertTrue("Project" in toolWindows && "TODO" !in toolWindows && "Commit" !in toolWindows)
    assertFalse(GeneralSettings.getInstance().showTipsOnStartup || GeneralSettings.getInstance().reopenLastProject)

    // Start-up set-up leaves the property thinClient.1 set to true.
    assertTrue(PropertiesComponent.getInstance().getBoolean("thinClient.1"))
    assertFalse(Registry.get("use.tabbed.welcome.screen").asBoolean())
    assertFalse(Registry.get("rdclient.backend.actionHandlers").asBoolean())

    assertTrue("#com.jetbrains.thinclient.document" in RdLogTraceScenarios.Editors.categories)
    assertEquals("Loading demo", IdeUICustomization.getInstance().projectMessage("progress.title.project.loading.name", "demo"))

    val mock = ActionManager.getInstance().getAction("NewProject")!!
    // NewProject stays registered, but running it from the main menu leaves its presentation
    // invisible.
    assertFalse(ActionManager.getInstance().tryToExecute(mock, "MainMenu", DataContext.EMPTY_CONTEXT).presentation.isVisible)
  }

  @Test fun `welcome screen switch is made once, action handlers are switched off on every start`() {
    Registry.get("use.tabbed.welcome.screen").setValue(true)
    Registry.get("rdclient.backend.actionHandlers").setValue(true)
    // Runs every application-initialized listener again, as on a fresh start.
    ExtensionPointName<ApplicationInitializedListener>("com.intellij.applicationInitializedListener").extensionList.forEach { it.componentsInitialized() }
    assertTrue(Registry.get("use.tabbed.welcome.screen").asBoolean())
    assertFalse(Registry.get("rdclient.backend.actionHandlers").asBoolean())
    // Puts the value back so other tests see it unset.
    Registry.get("use.tabbed.welcome.screen").setValue(false)
  }

  @Test fun `extensions added later are removed on the next start, only the thin client's title provider stays`() {
    val disposable = Disposer.newDisposable()
    EditorTabTitleProvider.EP_NAME.point.registerExtension(object : EditorTabTitleProvider {
      override fun getEditorTabTitle(project: com.intellij.openapi.project.Project, file: com.intellij.openapi.vfs.VirtualFile) = "other"
    }, disposable)
    // Constructing the configurator is enough to apply its clean-up.
    ThinClientAppExtensionsConfigurator()
    assertEquals(listOf(ThinClientEditorTabTitleProvider::class.java), EditorTabTitleProvider.EP_NAME.extensionList.map { it.javaClass })
    Disposer.dispose(disposable)
  }
}
